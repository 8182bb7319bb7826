/*
 * Adapts a list of template definitions to a Swing list model, reading size and elements straight
 * from the list it was given; it fires no change events, so a JList won't notice later changes to
 * that list.
 */
package com.tortevan.eaf.hbmtool.beetl;

import java.util.List;

import javax.swing.AbstractListModel;

/**
 * The Templates list's model over a fixed list of definitions.
 */
public class TemplateListModel extends AbstractListModel<TemplateDefineModel> {
	private static final long serialVersionUID = 1L;

	private List<TemplateDefineModel> templates;

	public TemplateListModel(List<TemplateDefineModel> templates) {
		this.templates = templates;
	}

	@Override
	public int getSize() {
		return templates.size();
	}

	@Override
	public TemplateDefineModel getElementAt(int index) {
		return templates.get(index);
	}
}
