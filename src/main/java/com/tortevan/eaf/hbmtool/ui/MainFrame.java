/*
 * Main window of the tool: a split pane with a template list on the left and, on the right, table
 * and SQL generator tabs above a form for output folder, package and actions. Each section is
 * handed to a view model (TemplateViewModel, TableViewModel, SQLViewModel, GenFormViewModel), and
 * each view model is appended to viewModels. fireViewModelEvent sends a lifecycle event, by name
 * and through reflection, to every registered view model. onInitial is queued once construction
 * ends, and onClose is sent when the window closes. Other windows reach these events through the
 * shared Instance.
 */
package com.tortevan.eaf.hbmtool.ui;

import com.tortevan.eaf.hbmtool.beetl.TemplateDefineModel;
import com.tortevan.eaf.hbmtool.ui.base.JGenTableModelPanel;
import com.tortevan.eaf.hbmtool.ui.viewmodel.GenFormViewModel;
import com.tortevan.eaf.hbmtool.ui.viewmodel.IViewModel;
import com.tortevan.eaf.hbmtool.ui.viewmodel.SQLViewModel;
import com.tortevan.eaf.hbmtool.ui.viewmodel.TableViewModel;
import com.tortevan.eaf.hbmtool.ui.viewmodel.TemplateViewModel;
import com.tortevan.eaf.hbmtool.utils.ExecutorUtils;
import com.tortevan.eaf.hbmtool.utils.MessageBox;
import com.tortevan.eaf.hbmtool.utils.ProfileUtils;
import com.tortevan.eaf.hbmtool.utils.ProjectUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class MainFrame extends JFrame {
	/**
	 * Built eagerly when the class is initialised, so the first use of MainFrame builds the window
	 * and all its view models.
	 */
	public static final MainFrame Instance = new MainFrame();

	private static final long serialVersionUID = 1L;
	/**
	 * Filled during construction in this order: template, tables, SQL, then form. The form model
	 * comes last because it looks up the template model in this list.
	 */
	private final List<IViewModel> viewModels = new ArrayList<IViewModel>();

	public MainFrame() {
		setType(Window.Type.POPUP);
		setName("mainFrame");
		setTitle("EAF - Hbm Tool");
		// Window listeners run before the default close operation, and the listener below calls
		// System.exit itself after sending onClose.
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = new Dimension(700, 500);
		// Centres the 700x500 frame; on a 1280x800 screen the origin is (290, 150).
		this.setBounds((dim.width - d.width) / 2, (dim.height - d.height) / 2, d.width, d.height);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				MainFrame.this.fireViewModelEvent("onClose");
				System.exit(0);
			}
		});

		/** Content Panel */
		JPanel contentPane = new JPanel();
		contentPane.setAutoscrolls(true);
		contentPane.setFont(new Font("Dialog", Font.PLAIN, 12));
		contentPane.setAlignmentY(0.0f);
		contentPane.setAlignmentX(0.0f);
		this.setContentPane(contentPane);
		contentPane.setLayout(new BorderLayout(0, 0));

		/** Main Panel */
		JSplitPane splitPane = new JSplitPane();
		splitPane.setAutoscrolls(true);
		contentPane.add(splitPane);

		/** Left Panel And Templates List */
		JPanel plLeft = new JPanel();
		plLeft.setBorder(
				new TitledBorder(new LineBorder(new Color(0, 0, 0)), "Templates", TitledBorder.CENTER, TitledBorder.TOP, null, null));
		plLeft.setPreferredSize(new Dimension(180, 10));
		plLeft.setFont(new Font("Dialog", Font.PLAIN, 14));
		splitPane.setLeftComponent(plLeft);
		plLeft.setLayout(new BorderLayout(0, 0));

		// This must run before initGenFormViewUI, which needs the TemplateViewModel registered
		// here.
		initTemplateListUI(plLeft);

		/** Right Main Panel */
		JPanel plMain = new JPanel();
		splitPane.setRightComponent(plMain);
		plMain.setLayout(new BorderLayout(0, 0));

		JTabbedPane tabMain = new JTabbedPane(JTabbedPane.TOP);
		plMain.add(tabMain, BorderLayout.CENTER);
		initCurTableViewUI(tabMain);

		initSqlViewUI(tabMain);

		/** GenForm Panel */
		JPanel plButtom = new JPanel();
		plButtom.setPreferredSize(new Dimension(10, 120));
		plMain.add(plButtom, BorderLayout.SOUTH);
		plButtom.setLayout(new BoxLayout(plButtom, BoxLayout.Y_AXIS));

		initGenFormViewUI(plButtom, tabMain);

		// It is called after all view models are registered, so onInitial reaches each of them. It
		// is queued through ExecutorUtils rather than run inside the constructor.
		ExecutorUtils.invokeLater(new Runnable() {
			@Override
			public void run() {
				fireViewModelEvent("onInitial");
			}
		});
	}
	
	/**
	 * Finds a no-argument method named eventName declared directly on IViewModel, for example
	 * "onDBConfigChange", and invokes it on each view model in registration order. An unknown name
	 * is printed and shown in an error box, and nothing is invoked. An exception from one view
	 * model is printed and does not stop the rest.
	 */
	public void fireViewModelEvent(String eventName) {
		Method method = null;
		try {
			method = IViewModel.class.getDeclaredMethod(eventName);
		} catch (Exception ex) {
			ex.printStackTrace();
			MessageBox.showError("fireViewModelEvent", ex);
		}
		if (method != null) {
			for (IViewModel viewModel : viewModels) {
				try {
					method.invoke(viewModel);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	private void initStatusPanel(JPanel plStatus) {
		JLabel lblStatus = new JLabel("Database:");
		plStatus.add(lblStatus);

		try {
			lblStatus.setText("DataBase");
		} catch (Exception ex) {
			lblStatus.setText("The database is not connected!");
		}
	}

	private void initTemplateListUI(JPanel plLeft) {
		JList<TemplateDefineModel> list = new JList<TemplateDefineModel>();
		list.setFont(new Font("Monospaced", Font.BOLD, 12));
		list.setFixedCellHeight(20);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane spLeft = new JScrollPane();
		spLeft.setViewportView(list);
		plLeft.add(spLeft, BorderLayout.CENTER);
		
		// The list starts with an empty model; TemplateViewModel receives it and, once registered,
		// gets lifecycle events.
		TemplateViewModel templateModel = new TemplateViewModel(list);
		viewModels.add(templateModel);
	}

	private void initCurTableViewUI(JTabbedPane tabMain) {
		JGenTableModelPanel plCrud = new JGenTableModelPanel();
		plCrud.setName("Tables And View");
		tabMain.addTab("Tables Generator", null, plCrud, null);
		plCrud.setLayout(new BorderLayout(0, 0));

		JPanel plSearch = new JPanel();
		FlowLayout flowLayout_2 = (FlowLayout) plSearch.getLayout();
		flowLayout_2.setAlignment(FlowLayout.LEFT);
		plCrud.add(plSearch, BorderLayout.NORTH);

		JLabel lblSearch = new JLabel("Search:");
		plSearch.add(lblSearch);

		JTextField txtSearch = new JTextField();
		txtSearch.setPreferredSize(new Dimension(200, 21));
		plSearch.add(txtSearch);

		JScrollPane spTable = new JScrollPane();
		plCrud.add(spTable, BorderLayout.CENTER);

		JTable table = new JTable();
		table.setRowHeight(25);
		spTable.setViewportView(table);
		
		// The panel keeps its view model, and the same object is cast to IViewModel and registered
		// for events.
		plCrud.setTableViewModel(new TableViewModel(table, txtSearch));
		viewModels.add((IViewModel) plCrud.getTableViewModel());
	}

	private void initSqlViewUI(JTabbedPane tabMain) {
		JGenTableModelPanel plSQL = new JGenTableModelPanel();
		tabMain.addTab("SQL Generator", null, plSQL, null);
		plSQL.setLayout(new BorderLayout(0, 0));

		JPanel plSqlName = new JPanel();
		FlowLayout flowLayout = (FlowLayout) plSqlName.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);
		plSQL.add(plSqlName, BorderLayout.NORTH);

		JLabel lblSqlName = new JLabel("SQL Name:");
		plSqlName.add(lblSqlName);

		JTextField txtSQLName = new JTextField();
		txtSQLName.setPreferredSize(new Dimension(200, 21));
		plSqlName.add(txtSQLName);
		
		JCheckBox cbIsQuery = new JCheckBox("Is Select Statement");
		cbIsQuery.setSelected(true);
		plSqlName.add(cbIsQuery);

		JTabbedPane tabSql = new JTabbedPane(JTabbedPane.TOP);
		plSQL.add(tabSql);

		JScrollPane plSqlCommand = new JScrollPane();
		tabSql.addTab("SQL Command", null, plSqlCommand, null);

		JTextArea txtSqlCommand = new JTextArea();
		plSqlCommand.setViewportView(txtSqlCommand);
		// The area starts with a sample query that uses a named parameter, :p1.
		txtSqlCommand.setText("select t.c1, t.c2\n  from table t\n where t.c1 = :p1\n");

		JScrollPane plSqlParameter = new JScrollPane();
		tabSql.addTab("SQL Parameters", null, plSqlParameter, null);

		JTable tblParam = new JTable();
		tblParam.setRowHeight(25);
		plSqlParameter.setViewportView(tblParam);
	
		// SQLViewModel receives the name field, the select-statement checkbox (checked by
		// default), the SQL text area and the parameter table.
		plSQL.setTableViewModel(new SQLViewModel(txtSQLName,cbIsQuery, txtSqlCommand, tblParam));
		viewModels.add((IViewModel) plSQL.getTableViewModel());
	}

	/**
	 * Builds the bottom form. Only the folder chooser and Close have listeners here; cbPackage,
	 * cbProject, Ok and JDBC Config are handed to GenFormViewModel along with the tab pane.
	 */
	private void initGenFormViewUI(JPanel plButtom, JTabbedPane tabMain) {
		final JPanel plProject = new JPanel();
		plButtom.add(plProject);
		FlowLayout flowLayout = (FlowLayout) plProject.getLayout();
		flowLayout.setAlignment(FlowLayout.LEFT);

		final JLabel lblProject = new JLabel("Output:");
		lblProject.setPreferredSize(new Dimension(60, 20));
		lblProject.setFont(new Font("Dialog", Font.PLAIN, 14));
		plProject.add(lblProject);

		// The box is final because the folder chooser listener writes the chosen folder into it.
		final JComboBox<String> cbProject = new JComboBox<String>();
		plProject.add(cbProject);
		cbProject.setAutoscrolls(true);
		cbProject.setPreferredSize(new Dimension(350, 21));
		cbProject.setEditable(true);

		JButton btnSlProject = new JButton("...");
		btnSlProject.setPreferredSize(new Dimension(40, 20));
		plProject.add(btnSlProject);
		btnSlProject.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				JFileChooser dlg = new JFileChooser(ProjectUtils.getProjectRoot());
				dlg.setDialogType(JFileChooser.SAVE_DIALOG);
				dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
				dlg.setDialogTitle("Select code output root folder...");
				if (dlg.showOpenDialog(MainFrame.Instance) == JFileChooser.APPROVE_OPTION) {
					try {
						// The canonical path gives one spelling per folder. It can throw
						// IOException, which is caught below and shown to the user.
						String folder = dlg.getSelectedFile().getCanonicalPath();
						// Only a folder not already in ProjectUtils.getProjects is passed to
						// ProfileUtils.setProjects, so the saved list gets no duplicate.
						if(!ProjectUtils.getProjects().contains(folder)){
							ProfileUtils.setProjects(folder);
						}
						cbProject.setSelectedItem(folder);
					} catch (IOException ex) {
						ex.printStackTrace();
						MessageBox.showError("Select Folder Error", ex);
					}
				}
			}
		});

		JPanel plPackage = new JPanel();
		plButtom.add(plPackage);
		FlowLayout flowLayout_1 = (FlowLayout) plPackage.getLayout();
		flowLayout_1.setAlignment(FlowLayout.LEFT);

		JLabel lblPackage = new JLabel("Package:");
		lblPackage.setPreferredSize(new Dimension(60, 20));
		lblPackage.setFont(new Font("Dialog", Font.PLAIN, 14));
		plPackage.add(lblPackage);

		JComboBox<String> cbPackage = new JComboBox<String>();
		cbPackage.setEditable(true);
		cbPackage.setPreferredSize(new Dimension(350, 21));
		plPackage.add(cbPackage);

		JPanel plAction = new JPanel();
		FlowLayout fl_plAction = (FlowLayout) plAction.getLayout();
		fl_plAction.setAlignOnBaseline(true);
		fl_plAction.setAlignment(FlowLayout.RIGHT);
		plButtom.add(plAction);

		JButton btnChgConfig = new JButton("JDBC Config");
		btnChgConfig.setAlignmentY(1.0f);
		btnChgConfig.setAlignmentX(1.0f);
		plAction.add(btnChgConfig);

		JButton btnOk = new JButton("Ok");
		btnOk.setPreferredSize(new Dimension(70, 25));
		btnOk.setAlignmentY(1.0f);
		btnOk.setAlignmentX(1.0f);
		plAction.add(btnOk);

		JButton btnClose = new JButton("Close");
		btnClose.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sends WINDOW_CLOSING instead of exiting directly, so Close takes the same path
				// as the title-bar close: onClose to every view model, then System.exit.
				MainFrame.this.dispatchEvent(new WindowEvent(MainFrame.Instance, WindowEvent.WINDOW_CLOSING));
			}
		});
		btnClose.setPreferredSize(new Dimension(70, 25));
		btnClose.setMaximumSize(new Dimension(65, 25));
		btnClose.setAlignmentY(1.0f);
		btnClose.setAlignmentX(1.0f);
		plAction.add(btnClose);

		// Adds GenFormViewModel only if a TemplateViewModel is registered. The break right after
		// the add is needed because adding to an ArrayList during a for-each loop makes the next
		// iteration throw ConcurrentModificationException.
		for (IViewModel viewModel : viewModels) {
			if (viewModel instanceof TemplateViewModel) {
				viewModels.add(new GenFormViewModel(cbPackage, cbProject, tabMain, btnOk, btnChgConfig, (TemplateViewModel) viewModel));
				break;
			}
		}
	}
}
