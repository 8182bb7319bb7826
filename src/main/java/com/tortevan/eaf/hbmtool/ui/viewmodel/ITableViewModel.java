/*
 * Supplies the table models a generation run renders; may throw.
 */
package com.tortevan.eaf.hbmtool.ui.viewmodel;

import com.tortevan.eaf.hbmtool.db.TableModel;

import java.util.List;

public interface ITableViewModel {
	List<TableModel> getTableModel() throws Exception;
}
