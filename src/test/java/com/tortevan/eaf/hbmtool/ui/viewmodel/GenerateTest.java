/*
 * Drives the table and SQL view models end to end against an in-memory H2 database created once
 * for the class, then renders the first bundled template definition into a temporary folder and
 * reads back the files. The setup installs the JDBC config in DatabaseUtils through a static call,
 * so every test shares that setting and the three tables. Table tests load tables into a JTable,
 * select or search rows and check the resulting TableModel; SQL tests give SQLViewModel a name,
 * statement and query flag and check arguments, fields and rewritten SQL.
 */
package com.tortevan.eaf.hbmtool.ui.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tortevan.eaf.hbmtool.beetl.TemplateDefineModel;
import com.tortevan.eaf.hbmtool.db.JdbcConfigModel;
import com.tortevan.eaf.hbmtool.db.TableModel;
import com.tortevan.eaf.hbmtool.utils.DatabaseUtils;
import com.tortevan.eaf.hbmtool.utils.GeneratorUtils;
import com.tortevan.eaf.hbmtool.utils.TemplateUtils;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.beetl.core.exception.BeetlException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tables and SQL generation on an in-memory H2 database; the login "sa" reads schema SA.
 */
public class GenerateTest {

    /**
     * Runs once before all tests. DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this
     * connection closes, so connections opened later by the code under test still see the tables.
     */
    @BeforeClass
    public static void createTables() throws Exception {
        JdbcConfigModel config = new JdbcConfigModel();
        config.setDriver("org.h2.Driver");
        config.setUrl("jdbc:h2:mem:gen;DB_CLOSE_DELAY=-1");
        config.setUserName("sa");
        config.setPassword("");
        DatabaseUtils.setJdbcConfigModel(config);

        Connection conn = DatabaseUtils.openConnection();
        // The schema is created and selected first so that the CREATE TABLE statements, which go
        // to the current schema, put all three tables in SA.
        for (String sql : new String[]{"CREATE SCHEMA SA", "SET SCHEMA SA",
                "CREATE TABLE ORDER_ITEM (ORDER_ID BIGINT PRIMARY KEY)",
                "CREATE TABLE USER_ACCOUNT (USER_ID INT PRIMARY KEY, USER_NAME VARCHAR(40), BALANCE DECIMAL(10, 2))",
                "CREATE TABLE USER_ROLE (ROLE_ID INT PRIMARY KEY)"}) {
            conn.createStatement().execute(sql);
        }
        conn.close();
    }

    /**
     * The package com.shop becomes the folder com/shop under the project folder, which is where
     * generated files land.
     */
    private static String read(File folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, "com/shop/" + name).toPath()), "utf-8");
    }

    /**
     * Each call writes into a fresh temporary directory, so tests never read each other's output;
     * index 0 is the bundled Hibernate Entity definition, the only one TemplateUtilsTest finds.
     */
    private static File generate(TableModel model) throws Exception {
        File folder = Files.createTempDirectory("gen").toFile();
        model.setPkgName("com.shop");
        model.setProjectName(folder.getPath());
        GeneratorUtils.generate(TemplateUtils.getDefineModels().get(0), model);
        return folder;
    }

    /**
     * Loads the tables on the calling thread, unlike onDBConfigChange, so the row count can be
     * asserted straight after.
     */
    private static TableViewModel loadedTables(JTable table, JTextField search) throws Exception {
        TableViewModel viewModel = new TableViewModel(table, search);
        viewModel.refreshTableView(DatabaseUtils.loadTables());
        return viewModel;
    }

    @Test
    public void tablesLoadInTheBackgroundAndFillTheViewOnTheEventThread() throws Exception {
        JTable table = new JTable();
        TableViewModel viewModel = new TableViewModel(table, new JTextField());
        final List<Boolean> onEventThread = new Vector<Boolean>();
        // Waits for four table-model events; each records whether it arrived on the Swing event
        // thread.
        final CountDownLatch changes = new CountDownLatch(4);
        table.getModel().addTableModelListener(new TableModelListener() {

            @Override
            public void tableChanged(TableModelEvent e) {
                onEventThread.add(SwingUtilities.isEventDispatchThread());
                changes.countDown();
            }
        });

        // Returns before loading finishes; the await below allows the background load up to ten
        // seconds.
        viewModel.onDBConfigChange();
        assertTrue(changes.await(10, TimeUnit.SECONDS));
        assertEquals(3, table.getRowCount());
        // Passing the recorded list as the message shows which events, if any, came off the event
        // thread.
        assertFalse(onEventThread.toString(), onEventThread.contains(false));
    }

    @Test
    public void searchSelectsTheNextMatchingTableAndWraps() throws Exception {
        JTable table = new JTable();
        JTextField search = new JTextField("user");
        TableViewModel viewModel = loadedTables(table, search);
        // Rows come in the order ORDER_ITEM, USER_ACCOUNT, USER_ROLE, so "user" matches rows 1 and
        // 2.
        assertEquals(3, table.getRowCount());
        assertEquals("ORDER_ITEM", table.getValueAt(0, 0));

        // With nothing selected the first match, row 1, is chosen; the next call moves on to row
        // 2.
        viewModel.onSearchChange();
        assertEquals(1, table.getSelectedRow());
        viewModel.onSearchChange();
        assertEquals(2, table.getSelectedRow());
        search.setText("order");
        // From row 2, the search for "order" wraps round to row 0.
        viewModel.onSearchChange();
        assertEquals(0, table.getSelectedRow());
    }

    @Test
    public void selectedTableGeneratesEntityAndMapping() throws Exception {
        JTable table = new JTable();
        TableViewModel viewModel = loadedTables(table, new JTextField());
        // Row 1 is USER_ACCOUNT.
        table.setRowSelectionInterval(1, 1);

        List<TableModel> models = viewModel.getTableModel();
        assertEquals(1, models.size());
        TableModel model = models.get(0);
        assertEquals("UserAccount", model.getClassName());
        assertEquals(3, model.getFields().size());
        assertEquals("USER_ID", model.getPkField().getColumnName());

        File folder = generate(model);
        String entity = read(folder, "UserAccount.java");
        assertTrue(entity, entity.startsWith("package com.shop;"));
        // DECIMAL(10, 2) maps to Double, the same rule RulesTest checks.
        assertTrue(entity, entity.contains("private java.lang.Double balance;"));
        assertTrue(entity, entity.contains("public void setUserName(java.lang.String userName)"));
        String mapping = read(folder, "UserAccount.hbm.xml");
        assertTrue(mapping, mapping.contains("<class name=\"UserAccount\" table=\"USER_ACCOUNT\">"));
        assertTrue(mapping, mapping.contains("<id name=\"userId\" column=\"USER_ID\""));
        assertTrue(mapping, mapping.contains("<property name=\"userName\" column=\"USER_NAME\""));
    }

    @Test(expected = IllegalStateException.class)
    public void noSelectedTableIsRefused() throws Exception {
        // With no row selected, getTableModel throws instead of returning an empty list.
        loadedTables(new JTable(), new JTextField()).getTableModel();
    }

    @Test
    public void templateErrorStopsGeneration() throws Exception {
        TableModel model = new TableModel();
        model.setClassName("Broken");
        // Only the class name and the "sql" type are set; generate adds package and folder.
        model.setTableType("sql");
        try {
            // the mapping iterates the arguments, which were never set
            generate(model);
            fail();
        } catch (BeetlException ex) {
            // DefaultErrorHandler puts the failing token's text in the message, so it names
            // table.args.
            assertTrue(ex.getMessage(), ex.getMessage().contains("table.args"));
        }
    }

    private static SQLViewModel sqlViewModel(String name, String sql, boolean isQuery, JTable params) {
        // The params table is put inside a scroll pane's viewport and the same JTable is taken
        // back out for the view model.
        return new SQLViewModel(new JTextField(name), new JCheckBox("", isQuery), new JTextArea(sql),
                (JTable) new JScrollPane(params).getViewport().getView());
    }

    @Test
    public void sqlQueryGivesRenamedTypedArgumentsAndFields() throws Exception {
        JTable params = new JTable();
        SQLViewModel viewModel = sqlViewModel("find users", "select USER_ID, USER_NAME from SA.USER_ACCOUNT"
                + " where USER_NAME = :user_name", true, params);
        // The first call fills the parameter table from the SQL, giving row 0 for user_name; only
        // after that can its type cell be set.
        viewModel.getTableModel();
        // Column 1 holds the type; the short name Long comes back as java.lang.Long in the
        // argument.
        params.getModel().setValueAt("Long", 0, 1);

        TableModel model = viewModel.getTableModel().get(0);
        assertEquals("FindUsers", model.getClassName());
        assertTrue(model.getSql(), model.getSql().endsWith("USER_NAME = :userName"));
        assertEquals("userName", model.getArgs().get(0).getFieldName());
        assertEquals("java.lang.Long", model.getArgs().get(0).getFieldType());
        assertEquals(2, model.getFields().size());
        // Fields come from the query's result columns, USER_ID and USER_NAME, camel-cased.
        assertEquals("userName", model.getFields().get(1).getFieldName());

        String mapping = read(generate(model), "FindUsers.hbm.xml");
        assertTrue(mapping, mapping.contains("<query-param name=\"userName\" type=\"java.lang.Long\"/>"));
    }

    @Test
    public void sqlStatementThatIsNoQueryTouchesNoDatabase() throws Exception {
        // With the query flag off, the statement isn't run, so the missing table NOWHERE raises no
        // error and no fields are read.
        TableModel model = sqlViewModel("rename", "update NOWHERE set A = :a_id where B = :a_id_max", false,
                new JTable()).getTableModel().get(0);
        assertTrue(model.getFields().isEmpty());
        // :a_id and :a_id_max count as two distinct names.
        assertEquals(2, model.getArgs().size());
        // The longer name :a_id_max is rewritten as a whole, not as :aId followed by _max.
        assertTrue(model.getSql(), model.getSql().endsWith("A = :aId where B = :aIdMax"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void sqlWithoutNameIsRefused() throws Exception {
        // An empty name is refused with IllegalArgumentException.
        sqlViewModel("", "select 1", true, new JTable()).getTableModel();
    }
}
