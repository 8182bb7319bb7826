package com.tortevan.eaf.hbmtool.beetl;

/**
 * One item of a template definition: its body and the template of its output file name.
 * hashCode is left to Object, since the engine knows each body by its model's hash code.
 */
public class TemplateModel {
	private String templateName;
	/**
	 * Entities are decoded once more after XML parsing, and the body is trimmed: "\n\tif (x
	 * &amp;gt; y)\n" gives "if (x > y)".
	 */
	private String template;
	private String desc;
	/**
	 * Rendered to give the output file name; it comes from the item's name attribute, so item "a"
	 * gives out "a".
	 */
	private String out;

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getTemplate() {
		return template;
	}

	public void setTemplate(String template) {
		this.template = template;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getOut() {
		return out;
	}

	public void setOut(String out) {
		this.out = out;
	}
}
