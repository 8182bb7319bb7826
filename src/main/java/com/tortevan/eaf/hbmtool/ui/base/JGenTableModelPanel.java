/*
 * A Swing panel that carries an ITableViewModel, so the generate button can find the table source
 * of whichever tab is selected.
 */
package com.tortevan.eaf.hbmtool.ui.base;

import com.tortevan.eaf.hbmtool.ui.viewmodel.ITableViewModel;

import javax.swing.JPanel;

public class JGenTableModelPanel extends JPanel {
    private static final long serialVersionUID = 1L;

    private ITableViewModel tableViewModel;

    public ITableViewModel getTableViewModel() {
        return tableViewModel;
    }

    public void setTableViewModel(ITableViewModel tableViewModel) {
        this.tableViewModel = tableViewModel;
    }
}
