package com.tortevan.eaf.hbmtool.beetl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.beetl.core.GroupTemplate;
import org.beetl.core.Resource;
import org.beetl.core.ResourceLoader;
import org.beetl.core.resource.StringTemplateResource;

public class TemplateResourceLoader implements ResourceLoader {
	private Map<String, String> resources;

	public static TemplateResourceLoader newInstance(List<TemplateDefineModel> models) {
		Map<String, String> resources = new HashMap<String, String>();
		for (TemplateDefineModel model : models) {
			for (TemplateModel template : model.getTemplates()) {
				resources.put(template.getOut(), template.getOut());
				// Each template body is stored under its own hashCode as a string, beside an entry
				// that maps the output name to itself, so the output name is rendered as a template
				// of its own.
				resources.put(template.hashCode() + "", template.getTemplate());
			}
		}
		return new TemplateResourceLoader(resources);
	}

	public TemplateResourceLoader(Map<String, String> resources) {
		this.resources = resources;
	}

	@Override
	public Resource getResource(String key) {
		if (exist(key)) {
			// Returns null for an unknown key.
			return new StringTemplateResource(resources.get(key), this);
		}
		return null;
	}

	@Override
	public boolean isModified(Resource key) {
		// Templates are fixed once loaded: a change in the source models is not seen until a new
		// loader is built from them.
		return false;
	}

	@Override
	public boolean exist(String key) {
		return resources.containsKey(key);
	}

	@Override
	public void close() {
	}

	@Override
	public void init(GroupTemplate gt) {
	}

	@Override
	public String getResourceId(Resource resource, String key) {
		return key;
	}

}
