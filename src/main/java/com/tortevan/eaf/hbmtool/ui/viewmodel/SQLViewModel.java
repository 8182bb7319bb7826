/*
 * Turns a hand-written SQL statement into one TableModel for code generation. Named parameters are
 * pulled from the SQL text, normalized, and listed in a two-column table where only the type
 * column can be edited, through a combo box of the SimpleTypeMap names. processSQLParameters keeps
 * that table and the SQL text in step. It runs when the table's container is shown and again in
 * getTableModel. getTableModel also takes result columns from the database when the query box is
 * ticked and turns each parameter into a FieldModel argument.
 */
package com.tortevan.eaf.hbmtool.ui.viewmodel;

import com.tortevan.eaf.hbmtool.db.FieldModel;
import com.tortevan.eaf.hbmtool.db.TableModel;
import com.tortevan.eaf.hbmtool.utils.DatabaseUtils;
import com.tortevan.eaf.hbmtool.utils.QueryUtils;
import com.tortevan.eaf.hbmtool.utils.StringUtils;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

public class SQLViewModel extends AbstractViewModel implements ITableViewModel {
    private JTextField txtSQLName;
    private JCheckBox cbIsQuery;
    private JTextArea txtSqlCommand;
    private JTable tblParam;
    private DefaultTableModel paramModel;
    /**
     * Maps the short type names shown in the editor to the fully qualified names put into
     * FieldModel; insertion order sets the combo box order.
     */
    private static final Map<String, String> SimpleTypeMap;

    static {
        SimpleTypeMap = new LinkedHashMap<>();
        SimpleTypeMap.put("String", "java.lang.String");
        SimpleTypeMap.put("Integer", "java.lang.Integer");
        SimpleTypeMap.put("Long", "java.lang.Long");
        SimpleTypeMap.put("Double", "java.lang.Double");
        SimpleTypeMap.put("Date", "java.util.Date");

        SimpleTypeMap.put("String[]", "java.lang.String[]");
        SimpleTypeMap.put("Integer[]", "java.lang.Integer[]");
        SimpleTypeMap.put("Long[]", "java.lang.Long[]");
        SimpleTypeMap.put("Double[]", "java.lang.Double[]");
        SimpleTypeMap.put("Date[]", "java.util.Date[]");
    }

    public SQLViewModel(JTextField txtSQLName, JCheckBox cbIsQuery, JTextArea txtSqlCommand, JTable tblParam) {
        this.txtSQLName = txtSQLName;
        this.txtSqlCommand = txtSqlCommand;
        this.tblParam = tblParam;
        this.cbIsQuery = cbIsQuery;

        paramModel = getParameterTableModel();
        this.tblParam.setModel(paramModel);
        this.tblParam.getColumn("Parameter Type").setCellEditor(getParameterTableCellEditor());

        // The listener sits on the table's grandparent, so showing that container again rescans
        // the SQL before the user edits types.
        tblParam.getParent().getParent().addComponentListener(new ComponentAdapter() {

            @Override
            public void componentShown(ComponentEvent e) {
                processSQLParameters();
            }
        });
    }

    private DefaultCellEditor getParameterTableCellEditor() {
        return new DefaultCellEditor(new JComboBox<>(SimpleTypeMap.keySet().toArray(new String[SimpleTypeMap.size()])));
    }

    private DefaultTableModel getParameterTableModel() {
        DefaultTableModel tableModel = new DefaultTableModel(new String[]{"Parameter Name", "Parameter Type"}, 0) {
            private static final long serialVersionUID = 1L;

            public Class<?> getColumnClass(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return String.class;
                    case 1:
                        return String.class;

                    default:
                        return super.getColumnClass(columnIndex);
                }
            }

            public boolean isCellEditable(int row, int column) {
                switch (column) {
                    case 0: {
                        return false;
                    }
                    case 1: {
                        return true;
                    }
                    default: {
                        return super.isCellEditable(row, column);
                    }
                }
            }
        };

        return tableModel;
    }

    private Map<String, String> getParamTableModelMap() {
        Vector<Vector<Object>> data = paramModel.getDataVector();
        // Each row maps a name to its type, and a repeated name keeps its last type; an empty
        // table gives an immutable empty map.
        if (data.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<String, String> result = new LinkedHashMap<String, String>();

        for (int i = 0; i < data.size(); i++) {
            result.put((String) data.get(i).get(0), (String) data.get(i).get(1));
        }

        return result;
    }

    private Map<String, String> processSQLParameters() {
        String sql = txtSqlCommand.getText();
        Set<String> parameters = QueryUtils.getSqlNamedParameters(sql);
        Map<String, String> paramMap = getParamTableModelMap();
        Map<String, String> resultMap = new LinkedHashMap<>();

        String type, fixedName;
        // Types survive a rescan by normalized name: a row X typed Long keeps Long if X is still
        // in the SQL, a new parameter starts as String, and rows for parameters no longer in the
        // SQL are dropped.
        for (String parameter : parameters) {
            fixedName = StringUtils.toPascalCase(parameter, false);

            // A parameter whose name changes under normalization is rewritten in the SQL as a
            // colon plus the new name, so the text and the table use the same names.
            if (!parameter.equals(fixedName)) {
                sql = QueryUtils.replaceParameter(sql, parameter, ':' + fixedName);
            }

            type = paramMap.get(fixedName);

            if (type == null) {
                type = "String";
            }

            resultMap.put(fixedName, type);
        }

        // The table is rebuilt from scratch in the order QueryUtils returns the names, and the
        // rewritten SQL is put back into the text area.
        paramModel.setRowCount(0);

        for (Map.Entry<String, String> parameter : resultMap.entrySet()) {
            paramModel.addRow(new Object[]{parameter.getKey(), parameter.getValue()});
        }

        txtSqlCommand.setText(sql);

        return resultMap;
    }

    private static List<FieldModel> buildArgumentModel(Map<String, String> paramMap) {
        List<FieldModel> args = new LinkedList<>();
        FieldModel field;
        String method;
        for (Map.Entry<String, String> param : paramMap.entrySet()) {
            field = new FieldModel();
            field.setFieldName(param.getKey());
            // Getter and setter names are the title-cased parameter name with get and set in
            // front.
            method = new String(StringUtils.toTitleCase(param.getKey().toCharArray()));
            field.setSetterMethod("set" + method);
            field.setGetterMethod("get" + method);
            // A type string that is not a SimpleTypeMap key gives a null field type.
            field.setFieldType(SimpleTypeMap.get(param.getValue()));
            args.add(field);
        }
        return args;
    }

    public List<TableModel> getTableModel() throws Exception {
        if (StringUtils.isEmpty(txtSQLName.getText())) {
            throw new IllegalArgumentException("Please input the SQL name!");
        }

        // Name formatting and the parameter pass run before the SQL text is read, so the model
        // gets the trimmed PascalCase name and the rewritten parameter names; both are also
        // written back to the form.
        String sqlName = formatSQLName();
        Map<String, String> paramMap = processSQLParameters();
        String sql = StringUtils.tabTo4Space(txtSqlCommand.getText());
        TableModel model;
        // With the query box ticked, result columns come from
        // DatabaseUtils.getTableModelFromQuery; otherwise a bare TableModel carries only the SQL
        // and its arguments.
        if (this.cbIsQuery.isSelected()) {
            model = DatabaseUtils.getTableModelFromQuery(sql);
        } else {
            model = new TableModel();
        }
        model.setTableType("sql");
        model.setClassName(sqlName);
        model.setSql(sql);
        model.setArgs(buildArgumentModel(paramMap));
        // Arrays.asList gives a fixed-size list with one element.
        return Arrays.asList(model);
    }

    private String formatSQLName() {
        String sqlName = this.txtSQLName.getText().trim();
        sqlName = StringUtils.toPascalCase(sqlName, true);
        this.txtSQLName.setText(sqlName);
        return sqlName;
    }
}
