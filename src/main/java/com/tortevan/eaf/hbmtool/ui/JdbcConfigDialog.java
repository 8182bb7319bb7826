/*
 * Modal dialog for editing JDBC connection settings. The constructor builds a driver combo box and
 * URL, username and password fields, then fills them from the current DatabaseUtils config. Both
 * Test and OK first turn the fields into a JdbcConfigModel with toJdbcConfigModel, which shows an
 * error and yields null at the first empty field. They then pass that model to tryConnect, which
 * opens a connection and closes it again. Only when the connection opens does OK store the model
 * in DatabaseUtils and ProfileUtils, send onDBConfigChange to the main frame's view models, and
 * close the dialog.
 */
package com.tortevan.eaf.hbmtool.ui;

import com.tortevan.eaf.hbmtool.db.JdbcConfigModel;
import com.tortevan.eaf.hbmtool.utils.DatabaseUtils;
import com.tortevan.eaf.hbmtool.utils.MessageBox;
import com.tortevan.eaf.hbmtool.utils.ProfileUtils;
import com.tortevan.eaf.hbmtool.utils.StringUtils;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.SQLException;

import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

public class JdbcConfigDialog extends JDialog {
	/**
	 * These are only the offered choices: the box is editable, so any other driver class name can
	 * be typed in.
	 */
	private static final String[] DefaultDrivers = { "oracle.jdbc.driver.OracleDriver", "com.mysql.jdbc.Driver" };

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Shows the dialog on its own; because the dialog is modal, setVisible blocks until it
			// is closed.
			JdbcConfigDialog dialog = new JdbcConfigDialog();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final long serialVersionUID = 1L;
	private final JPanel contentPanel = new JPanel();
	private JTextField txtUrl;
	private JTextField txtUsername;
	private JTextField txtPassword;
	private JComboBox cbDriver;

	/**
	 * Create the dialog.
	 */
	public JdbcConfigDialog() {
		setType(Window.Type.UTILITY);
		setResizable(false);
		setModalExclusionType(Dialog.ModalExclusionType.TOOLKIT_EXCLUDE);
		setModal(true);
		setTitle("Jdbc Config");
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension d = new Dimension(450, 230);
		// Centres the 450x230 dialog on the screen; on a 1920x1080 screen the origin is (735,
		// 425).
		setBounds((dim.width - d.width) / 2, (dim.height - d.height) / 2, d.width, d.height);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		contentPanel.setLayout(new BoxLayout(contentPanel, BoxLayout.Y_AXIS));
		{
			JPanel plDriver = new JPanel();
			FlowLayout flowLayout = (FlowLayout) plDriver.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			contentPanel.add(plDriver);
			{
				JLabel lblDriver = new JLabel("Driver:");
				lblDriver.setHorizontalAlignment(SwingConstants.CENTER);
				lblDriver.setPreferredSize(new Dimension(65, 15));
				plDriver.add(lblDriver);
			}
			{
				cbDriver = new JComboBox();
				cbDriver.setModel(new DefaultComboBoxModel(DefaultDrivers));
				cbDriver.setPreferredSize(new Dimension(300, 21));
				// Because the box is editable, getSelectedItem returns whatever text was typed,
				// not just one of DefaultDrivers.
				cbDriver.setEditable(true);
				plDriver.add(cbDriver);
			}
		}
		{
			JPanel plUrl = new JPanel();
			FlowLayout flowLayout = (FlowLayout) plUrl.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			contentPanel.add(plUrl);
			{
				JLabel lblUrl = new JLabel("Url:");
				lblUrl.setHorizontalAlignment(SwingConstants.CENTER);
				lblUrl.setPreferredSize(new Dimension(65, 15));
				plUrl.add(lblUrl);
			}
			{
				txtUrl = new JTextField();
				txtUrl.setPreferredSize(new Dimension(300, 21));
				plUrl.add(txtUrl);
			}
		}
		{
			JPanel plUsername = new JPanel();
			FlowLayout flowLayout = (FlowLayout) plUsername.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			contentPanel.add(plUsername);
			{
				JLabel lblUsername = new JLabel("Username:");
				lblUsername.setHorizontalAlignment(SwingConstants.CENTER);
				lblUsername.setPreferredSize(new Dimension(65, 15));
				plUsername.add(lblUsername);
			}
			{
				txtUsername = new JTextField();
				txtUsername.setPreferredSize(new Dimension(300, 21));
				plUsername.add(txtUsername);
			}
		}
		{
			JPanel plPassword = new JPanel();
			FlowLayout flowLayout = (FlowLayout) plPassword.getLayout();
			flowLayout.setAlignment(FlowLayout.LEFT);
			contentPanel.add(plPassword);
			{
				JLabel lblPassword = new JLabel("Password:");
				lblPassword.setHorizontalAlignment(SwingConstants.CENTER);
				lblPassword.setPreferredSize(new Dimension(65, 15));
				plPassword.add(lblPassword);
			}
			{
				txtPassword = new JTextField();
				txtPassword.setPreferredSize(new Dimension(300, 21));
				plPassword.add(txtPassword);
			}
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			// The dialog is held in a final local so the anonymous listeners below can hide and
			// dispose it.
			final JDialog dlg = this;
			{
				JButton btnOK = new JButton("OK");
				btnOK.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// When validation or the test connection fails, the dialog stays open so
						// the user can correct the fields.
						if (resetJdbcConfig()) {
							dlg.setVisible(false);
							dlg.dispose();
						}
					}
				});
				{
					JButton btnTest = new JButton("Test");
					btnTest.addActionListener(new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							JdbcConfigModel model = toJdbcConfigModel();
							// tryConnect returns false for a null model, so an incomplete form
							// shows only the validation error and no success message.
							if (tryConnect(model)) {
								MessageBox.showMessage(dlg, "Connection", "Connect Success!!");
							}
						}
					});
					buttonPane.add(btnTest);
				}
				btnOK.setActionCommand("OK");
				buttonPane.add(btnOK);
				// Pressing Enter in any field triggers OK, which runs the same validate, connect
				// and save path.
				getRootPane().setDefaultButton(btnOK);
			}
			{
				JButton btnClose = new JButton("Close");
				btnClose.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						dlg.setVisible(false);
						dlg.dispose();
					}
				});
				btnClose.setActionCommand("Cancel");
				buttonPane.add(btnClose);
			}
		}

		// This must run after every field exists, since it writes into them.
		initJdbcConfig();
	}

	/**
	 * Copies the stored config into the fields. Any exception is swallowed, which leaves the
	 * fields at their defaults: the first driver and empty text.
	 */
	private void initJdbcConfig() {
		try {
			JdbcConfigModel model = DatabaseUtils.getJdbcConfigModel();
			cbDriver.setSelectedItem(model.getDriver());
			txtUrl.setText(model.getUrl());
			txtUsername.setText(model.getUserName());
			txtPassword.setText(model.getPassword());
		} catch (Exception ex) {
		}
	}

	/**
	 * Saves only after a test connection succeeds. The model goes to DatabaseUtils and
	 * ProfileUtils, and every registered view model then gets onDBConfigChange. Returns whether
	 * all of this happened.
	 */
	private boolean resetJdbcConfig() {
		JdbcConfigModel model = toJdbcConfigModel();
		if (tryConnect(model)) {
			DatabaseUtils.setJdbcConfigModel(model);
			ProfileUtils.setJdbcConfigInfo(model);
			// The event name must match a method declared on IViewModel, because
			// fireViewModelEvent looks it up by reflection.
			MainFrame.Instance.fireViewModelEvent("onDBConfigChange");// 通知 JdbcConfig 改变
			return true;
		}
		return false;
	}

	/**
	 * Checks the settings by opening a connection. On failure it shows the exception and returns
	 * false. The return inside try still runs finally, so the connection is closed before the
	 * caller sees true.
	 */
	private boolean tryConnect(JdbcConfigModel model) {
		if (model != null) {
			Connection conn = null;
			try {
				conn = DatabaseUtils.openConnection(model);
				return true;
			} catch (Exception ex) {
				MessageBox.showError(this, "Connection", ex);
			} finally {
				if (conn != null) {
					try {
						conn.close();
					} catch (SQLException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Checks driver, URL, username and password in that order. It stops at the first one
	 * StringUtils.isEmpty reports as empty, so one click shows at most one error box.
	 */
	private JdbcConfigModel toJdbcConfigModel() {
		// The cast is needed because the raw JComboBox returns Object.
		String Driver = (String) cbDriver.getSelectedItem();
		String Url = txtUrl.getText();
		String UserName = txtUsername.getText();
		String Password = txtPassword.getText();

		if(StringUtils.isEmpty(Driver)){
			MessageBox.showError(this, "Error", "Please input driver!");
			return null;
		}
		
		if(StringUtils.isEmpty(Url)){
			MessageBox.showError(this, "Error", "Please input url!");
			return null;
		}
		
		if(StringUtils.isEmpty(UserName)){
			MessageBox.showError(this, "Error", "Please input username!");
			return null;
		}
		
		if(StringUtils.isEmpty(Password)){
			MessageBox.showError(this, "Error", "Please input password!");
			return null;
		}
				
		JdbcConfigModel model = new JdbcConfigModel();
		model.setDriver(Driver);
		model.setPassword(Password);
		model.setUrl(Url);
		model.setUserName(UserName);
		
		return model;
	}

}
