/*
 * Base class for the view models. It gives empty defaults for the three IViewModel hooks, so
 * subclasses override only the ones they need, and it routes messages and errors to MessageBox
 * dialogs.
 */
package com.tortevan.eaf.hbmtool.ui.viewmodel;

import com.tortevan.eaf.hbmtool.utils.MessageBox;

public abstract class AbstractViewModel implements IViewModel {

    public void showMessage(String title, String message) {
        MessageBox.showMessage(title, message);
    }

    @Override
    public void onDBConfigChange() {
    }

    public void showError(String title, String message) {
        MessageBox.showError(title, message);
    }

    public void showError(String title, Throwable throwable) {
        MessageBox.showError(title, throwable);
    }

    @Override
    public void onInitial() {
    }

    @Override
    public void onClose() {
    }

}
