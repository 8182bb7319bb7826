/*
 * Lifecycle hooks for a view model: setup, teardown and database configuration change.
 */
package com.tortevan.eaf.hbmtool.ui.viewmodel;

public interface IViewModel {
    void onInitial();

    void onClose();

    void onDBConfigChange();
}
