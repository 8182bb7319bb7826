/*
 * Drives the code-generation form. onInitial fills the project and package combo boxes from the
 * saved profile and the project list, and wires both buttons; onClose writes the chosen project
 * and the package history back to the profile. A click on generate takes the selected tab. When
 * that tab is a JGenTableModelPanel, it asks the panel's ITableViewModel for table models, stamps
 * each with the package and project, and renders it with the template chosen in the shared
 * TemplateViewModel. A failure at any step is shown as an error dialog.
 */
package com.tortevan.eaf.hbmtool.ui.viewmodel;

import com.tortevan.eaf.hbmtool.beetl.TemplateDefineModel;
import com.tortevan.eaf.hbmtool.db.TableModel;
import com.tortevan.eaf.hbmtool.ui.JdbcConfigDialog;
import com.tortevan.eaf.hbmtool.ui.base.JGenTableModelPanel;
import com.tortevan.eaf.hbmtool.utils.GeneratorUtils;
import com.tortevan.eaf.hbmtool.utils.ProfileUtils;
import com.tortevan.eaf.hbmtool.utils.ProjectUtils;
import com.tortevan.eaf.hbmtool.utils.StringUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;

public class GenFormViewModel extends AbstractViewModel {
    private JComboBox<String> cbPackage;
    private JComboBox<String> cbProjects;
    private DefaultComboBoxModel<String> packageModel;
    private DefaultComboBoxModel<String> projectModel;
    private final JTabbedPane tabMain;
    private JButton btnGen;
    private JButton btnChgConfig;
    private TemplateViewModel template;

    /**
     * The constructor only holds btnGen, btnChgConfig and the template view model; listeners are
     * attached later in onInitial, so until then both buttons do nothing.
     */
    public GenFormViewModel(JComboBox<String> cbPackage, JComboBox<String> cbProjects, JTabbedPane tabMain, JButton btnGen, JButton btnChgConfig, TemplateViewModel template) {
        this.cbPackage = cbPackage;
        this.cbProjects = cbProjects;
        this.tabMain = tabMain;
        this.btnGen = btnGen;
        this.template = template;

        packageModel = new DefaultComboBoxModel<>();
        this.cbPackage.setModel(packageModel);

        projectModel = new DefaultComboBoxModel<>();
        this.cbProjects.setModel(projectModel);

        this.btnChgConfig = btnChgConfig;
    }

    @Override
    public void onInitial() {
        // Profile projects are added first, then those found by ProjectUtils; a name found in both
        // sources appears twice in the list.
        projectModel.removeAllElements();

        for (String folder : ProfileUtils.getProjects()) {
            projectModel.addElement(folder);
        }

        Set<String> projects = ProjectUtils.getProjects();

        for (String project : projects) {
            projectModel.addElement(project);
        }

        String project = ProfileUtils.getProject();

        // An empty saved project keeps the first item as the selection, which the combo model
        // picks when that item is added.
        if (!StringUtils.isEmpty(project)) {
            this.cbProjects.setSelectedItem(project);
        }

        packageModel.removeAllElements();
        String[] pkgs = ProfileUtils.getPackages();

        if (pkgs.length > 0) {
            for (String pkg : pkgs) {
                packageModel.addElement(pkg);
            }
        }

        // Each call adds one more listener to both buttons, so this hook has to run once per form;
        // after a second call one click would generate twice.
        this.btnGen.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Only the visible tab counts; when it is not a JGenTableModelPanel, the click
                // does nothing.
                Component panel = tabMain.getSelectedComponent();

                if (panel instanceof JGenTableModelPanel) {
                    generate((JGenTableModelPanel) panel);
                }
            }
        });

        this.btnChgConfig.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                JdbcConfigDialog.main(new String[]{});
            }
        });
    }

    @Override
    public void onClose() {
        ProfileUtils.setProject((String) this.cbProjects.getSelectedItem());

        List<Object> pkgs = new LinkedList<>();

        // Copies the saved history, then puts a newly typed package at the front: history [a.b,
        // c.d] with e.f typed becomes [e.f, a.b, c.d], while choosing c.d keeps the order.
        for (int i = 0; i < packageModel.getSize(); i++) {
            pkgs.add(packageModel.getElementAt(i));
        }

        Object selectedPackage = cbPackage.getSelectedItem();

        if (!pkgs.contains(selectedPackage)) {
            pkgs.add(0, selectedPackage);
        }

        ProfileUtils.setPackages(pkgs.toArray());
        ProfileUtils.saveProfile();
    }

    private void generate(JGenTableModelPanel panel) {
        try {
            // Exceptions from the table view model, including its own input checks, and from
            // generation are caught here and shown in a dialog.
            generate(panel.getTableViewModel().getTableModel());
        } catch (Exception ex) {
            ex.printStackTrace();
            this.showError("Generate Error", ex);
        }
    }

    private void generate(List<TableModel> models) throws Exception {
        String pkg = (String) this.cbPackage.getSelectedItem();
        String project = (String) this.cbProjects.getSelectedItem();

        // All three checks run before any model is touched, so a missing package, project or
        // template generates nothing.
        if (StringUtils.isEmpty(pkg)) {
            throw new IllegalArgumentException("Please input package!!");
        }

        if (StringUtils.isEmpty(project)) {
            throw new IllegalArgumentException("Please input project!!");
        }

        TemplateDefineModel templateDefineModel = template.getCurrent();

        if (templateDefineModel == null) {
            throw new IllegalArgumentException("Please select a code template!");
        }

        // Models are generated one by one; if one fails, the ones before it stay generated and the
        // success message is not shown.
        for (TableModel model : models) {
            model.setPkgName(pkg);
            model.setProjectName(project);

            GeneratorUtils.generate(templateDefineModel, model);
        }

        super.showMessage("Generate Success", "Generate code success!!!");
    }

}
