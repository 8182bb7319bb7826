/*
 * Lists the database's tables in a read-only three-column JTable and hands the selected ones to
 * generation. onInitial wires incremental search on the text field and starts loadTables.
 * loadTables reads the table list on a background executor and posts the result to
 * refreshTableView on the Swing event thread; onDBConfigChange reloads the same way.
 * refreshTableView and getTableModel share the tableModels list under its own monitor, and
 * getTableModel uses row indexes in the view directly as positions in that list.
 */
package com.tortevan.eaf.hbmtool.ui.viewmodel;

import com.tortevan.eaf.hbmtool.db.TableModel;
import com.tortevan.eaf.hbmtool.utils.DatabaseUtils;
import com.tortevan.eaf.hbmtool.utils.ExecutorUtils;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;

public class TableViewModel extends AbstractViewModel implements ITableViewModel {
    private JTextField txtSearch;
    private final JTable tableView;
    /**
     * Only cleared and refilled, never reassigned, so it can serve as the lock object; its order
     * matches the rows of the view.
     */
    private List<TableModel> tableModels = new LinkedList<>();

    public TableViewModel(JTable tableView, JTextField txtSearch) {
        this.txtSearch = txtSearch;
        this.tableView = tableView;

        // The placeholder model shows one Loading... row until the first load replaces it.
        this.tableView.setModel(getDefaultTableModel());
    }

    public void onDBConfigChange() {
        this.loadTables();
    }

    private DefaultTableModel getDefaultTableModel() {
        DefaultTableModel defaultModel = new DefaultTableModel(new Object[][]{
                new Object[]{"Loading..."},
        }, new String[]{
                "Table Name", "Table Type", "Table Remark"
        }) {
            private static final long serialVersionUID = 1L;

            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        return defaultModel;
    }

    @Override
    public void onInitial() {
        this.txtSearch.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void removeUpdate(DocumentEvent e) {
                onSearchChange();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                onSearchChange();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });

        this.loadTables();
    }

    private void loadTables() {
        ExecutorUtils.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Without a JDBC configuration nothing is loaded and the placeholder row
                    // stays.
                    if (DatabaseUtils.getJdbcConfigModel() != null) {
                        List<TableModel> tableModels;
                        try {
                            tableModels = DatabaseUtils.loadTables();
                            // The list is handed to the event thread because the Swing table model
                            // is changed only there.
                            ExecutorUtils.invokeLater(new Runnable() {

                                @Override
                                public void run() {
                                    refreshTableView(tableModels);
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showError("Load Tables Error", ex);
                        }
                    }
                } catch (Exception ex) {

                }
            }
        });
    }

    void onSearchChange() {
        String toFind = txtSearch.getText().trim().toUpperCase();

        // Empty input leaves the selection alone; deleting characters also starts a search from
        // the current row.
        if (toFind.length() == 0) return;

        // With one row or fewer, including the single placeholder row, no search runs.
        if (tableView.getRowCount() <= 1) return;

        // With no selection this is -1, so the scan starts at row 0; with 5 rows and row 3
        // selected, it checks 4, 0, 1, 2 and finally 3 itself. Matching is a case-insensitive
        // substring test on the table name column.
        int currentRow = this.tableView.getSelectedRow();

        // Search forward from the current selection, wrapping around to the top
        for (int i = 0; i < this.tableView.getRowCount(); i++) {
            currentRow++;

            if (currentRow == this.tableView.getRowCount()) {
                currentRow = 0;
            }

            Object value = this.tableView.getValueAt(currentRow, 0);

            if (value != null) {
                if (value.toString().toUpperCase().indexOf(toFind) >= 0) {
                    this.tableView.getSelectionModel().setSelectionInterval(currentRow, currentRow);
                    this.tableView.scrollRectToVisible(this.tableView.getCellRect(currentRow, 0, true));
                    break;
                }
            }
        }
    }

    /**
     * Called on the Swing event thread once the loader thread has the tables; the list and rows
     * are replaced under the same lock that getTableModel holds.
     */
    void refreshTableView(List<TableModel> tableModels) {
        synchronized (this.tableModels) {
            this.tableModels.clear();
            this.tableModels.addAll(tableModels);

            DefaultTableModel model = (DefaultTableModel) tableView.getModel();
            // Rows are added in list order, which keeps each row index equal to its list index for
            // getTableModel.
            model.setRowCount(0);

            for (TableModel tableModel : tableModels) {
                model.addRow(new Object[]{
                        tableModel.getTableName(),
                        tableModel.getTableType(),
                        tableModel.getTableRemark()
                });
            }
        }
    }

    public int[] getSelectedRows() {
        return this.tableView.getSelectedRows();
    }

    @Override
    public List<TableModel> getTableModel() throws Exception {
        List<TableModel> result;

        synchronized (tableModels) {
            int[] rows = getSelectedRows();

            // Throws when nothing is loaded or nothing is selected; selecting only the placeholder
            // row still counts as nothing loaded, since the list is empty.
            if (tableModels.size() == 0 || rows.length == 0) {
                throw new IllegalStateException("No table selected!");
            }

            TableModel model;
            result = new LinkedList<>();

            for (int row : rows) {
                model = tableModels.get(row);

                // Column metadata is fetched lazily, only for a selected table whose field list is
                // still empty, and then stays in the shared model for later runs.
                if (model.getFields().size() == 0) {
                    DatabaseUtils.fillTableMetaData(model);
                }

                result.add(model);
            }
        }

        return result;
    }

}
