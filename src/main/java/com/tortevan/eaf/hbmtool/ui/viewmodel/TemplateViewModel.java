/*
 * Supplies the code template the user picks. onInitial loads the template definitions from
 * TemplateUtils into the JList, and getCurrent returns the selected one, which GenFormViewModel
 * reads at generation time.
 */
package com.tortevan.eaf.hbmtool.ui.viewmodel;

import com.tortevan.eaf.hbmtool.beetl.TemplateDefineModel;
import com.tortevan.eaf.hbmtool.beetl.TemplateListModel;
import com.tortevan.eaf.hbmtool.utils.TemplateUtils;

import java.util.List;

import javax.swing.JList;

public class TemplateViewModel extends AbstractViewModel {
    private TemplateListModel listModel;

    private JList<TemplateDefineModel> templateList;

    public TemplateViewModel(JList<TemplateDefineModel> templateList) {
        this.templateList = templateList;
    }

    @Override
    public void onInitial() {
        List<TemplateDefineModel> templates = TemplateUtils.getDefineModels();

        listModel = new TemplateListModel(templates);

        this.templateList.setModel(listModel);
    }

    @Override
    public void onClose() {
    }

    public TemplateDefineModel getCurrent() {
        // Returns null when no template is selected, which the generator turns into an error.
        return this.templateList.getSelectedValue();
    }
}
