/*
 * Holds one parsed template definition: a name, a description, its output items and its editor
 * controls. Each is a plain field with a getter and setter and no checks, and toString gives the
 * name.
 */
package com.tortevan.eaf.hbmtool.beetl;

import java.util.List;

/**
 * A template definition file: its items and its editor controls.
 */
public class TemplateDefineModel {
	private String name;
	private String desc;
	private List<TemplateModel> templates;
	private List<ControlModel> controls;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public List<TemplateModel> getTemplates() {
		return templates;
	}

	public void setTemplates(List<TemplateModel> templates) {
		this.templates = templates;
	}

	public List<ControlModel> getControls() {
		return controls;
	}

	public void setControls(List<ControlModel> controls) {
		this.controls = controls;
	}

	/**
	 * The Templates list shows this.
	 */
	@Override
	public String toString() {
		// Returns null while no name is set, as for a definition parsed from a root other than
		// template.
		return name;
	}
}
