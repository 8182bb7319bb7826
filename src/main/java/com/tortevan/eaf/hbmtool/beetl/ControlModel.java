package com.tortevan.eaf.hbmtool.beetl;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An editor control declared under a definition's controls element: its type and its other
 * attributes by name.
 */
public class ControlModel {
	private String type;
	/**
	 * Keeps the attributes in declaration order; a repeated name keeps its first position but
	 * takes its last value.
	 */
	private Map<String, String> attributes = new LinkedHashMap<String, String>();

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void addAttribute(String name, String value) {
		attributes.put(name, value);
	}
}
