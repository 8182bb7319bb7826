/*
 * Loads template definitions from XML files and builds one shared Beetl engine over them. At class
 * initialization the static fields are built in declaration order: the XML parser, then the
 * definition list parsed with that parser, then the engine whose resource loader is built from
 * that list. Definitions come from project files under hbmtemplate ending in .tpl.xml, or, when
 * the project has none, from matching entries of the jar that holds this class. Each file's root
 * template element yields a name, a description, a list of item templates and a list of controls.
 */
package com.tortevan.eaf.hbmtool.utils;

import com.tortevan.eaf.hbmtool.beetl.ControlModel;
import com.tortevan.eaf.hbmtool.beetl.DefaultErrorHandler;
import com.tortevan.eaf.hbmtool.beetl.TemplateDefineModel;
import com.tortevan.eaf.hbmtool.beetl.TemplateModel;
import com.tortevan.eaf.hbmtool.beetl.TemplateResourceLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.beetl.core.Configuration;
import org.beetl.core.GroupTemplate;
import org.beetl.core.Template;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public abstract class TemplateUtils {
	
	
	
	/**
	 * Must stay declared before modelDefines: loading definitions during class initialization
	 * parses with this builder, and a later declaration would leave it null at that point.
	 */
	private static final DocumentBuilder templateBuilder = getTemplateBuilder();
	
	private static final List<TemplateDefineModel> modelDefines = loadTemplateDefines();
	
	private static final GroupTemplate enginer = initTemplateEnginer();
	
	/**
	 * Returns null if a feature cannot be set, so any later parse fails with a null pointer.
	 */
	private static DocumentBuilder getTemplateBuilder() {
		DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = null;
		try {
			//template files must not pull in external entities or DTDs
			builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			builder = builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
		
		return builder;
	}
	
	/**
	 * Relies on modelDefines already being assigned; if the default configuration fails to load,
	 * cfg stays null and is passed on as is.
	 */
	private static GroupTemplate initTemplateEnginer() {
		
		TemplateResourceLoader loader = TemplateResourceLoader.newInstance(modelDefines);
		
		Configuration cfg = null;
		try {
			cfg = Configuration.defaultConfiguration();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		GroupTemplate gt = new GroupTemplate(loader, cfg);
		
		gt.setErrorHandler(new DefaultErrorHandler());
		
		return gt;
		
	}
	
	/**
	 * The lookup key is the decimal string of the model's hash code, for example a hash of 12345
	 * gives the name "12345".
	 */
	public static Template getTemplate(TemplateModel model) {
		return enginer.getTemplate(model.hashCode() + "");
	}
	
	public static Template getTemplate(String name) {
		return enginer.getTemplate(name);
	}
	
	public static List<TemplateDefineModel> getDefineModels(){
		return modelDefines;
	}
	
	/**
	 * Project files take precedence, and the built-in templates are used only when the project
	 * list is empty.
	 */
	public static List<TemplateDefineModel> loadTemplateDefines(){
		
		//pick files from project #hbmtemplate/*.tpl.xml,
		List<File> fileList = ProjectUtils.getProjectFiles("hbmtemplate", ".tpl.xml");
		
		if(fileList.size() > 0) {
			
			//files defined in project dir.
			List<TemplateDefineModel> result = new ArrayList<>();
			
			for(File file :fileList) {
				
				try {
					// A file that fails to parse is reported and skipped, so the result can be
					// shorter than fileList.
					TemplateDefineModel model = parseTemplate(new FileInputStream(file));
					result.add(model);
				}catch(Exception ex) {
					StringBuilder sb = new StringBuilder(file.getPath());
					
					if(ex.getMessage() != null) {
						sb.append(System.getProperty("line.separator", "\n"));
						sb.append(ex.getMessage());
					}
					
					// Prefixes the file path to the message while keeping the original stack
					// trace, so the error box shows which file failed.
					Exception e = new Exception(sb.toString());
					e.setStackTrace(ex.getStackTrace());
					
					//don't throw exception,
					MessageBox.showError("Load Template Errors", e);
				}
			}
			
			return result;
		}else {
			//internal templates.
			return getInternalTemplateDefines();
		}
	}
	
	public static void main(String[] args) {
		getInternalTemplateDefines();
	}
	
	/**
	 * Only a jar URL is scanned; for any other protocol the list stays empty. If the folder
	 * resource is missing, the null URL throws inside the try and an empty list is returned.
	 */
	private static List<TemplateDefineModel> getInternalTemplateDefines() {
		
		//find files in jar
		List<TemplateDefineModel> result = new ArrayList<>();
		
		try {
			
			String tplPackage = "hbmtemplate";
			String suffix = ".tpl.xml";
			
			URL url = TemplateUtils.class.getClassLoader().getResource(tplPackage);
			
			if("jar".equals(url.getProtocol())) {
				//url.getPath(): file:<jar path>!/hbmtemplate
				int endIndex = url.getPath().indexOf("!/");
				
				int startIndex = 0;
				
				//strip the leading "file:" and decode the rest to get the jar path
				if(url.getPath().startsWith("file:")) {
					startIndex = "file:".length();
				}
				
				//open jar to get files;
				JarFile jarFile = new JarFile(new URI(url.getPath().substring(startIndex, endIndex)).getPath());
				Enumeration<JarEntry> entries = jarFile.entries();
				while(entries.hasMoreElements()) {
					JarEntry entry = entries.nextElement();
					
					String name = entry.getName();
					// Directory entries are excluded, and only names that start with the folder
					// name and end with the suffix are parsed.
					if(!entry.isDirectory() && name.startsWith(tplPackage) && name.endsWith(suffix)) {
						try {
							InputStream is = jarFile.getInputStream(entry);
							
							TemplateDefineModel model = parseTemplate(is);
							result.add(model);
						}catch(Exception ex) {
							//skip the broken entry and go on with the others
							MessageBox.showError("Load Template Errors", name + ": " + ex.getMessage());
						}
					}
				}
				jarFile.close();
									
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The stream is closed in every case, including a parse failure, so callers must not use it
	 * afterwards. Wrapping it in a UTF-8 reader makes the parser read characters as UTF-8 whatever
	 * encoding the XML declares.
	 */
	private static Document getDocument(InputStream is) throws Exception {
		try {
			InputStreamReader reader = new InputStreamReader(is, "utf-8");
			InputSource inputSource = new InputSource(reader);
			return templateBuilder.parse(inputSource);
		}catch(Exception ex) {
			
			throw ex;
			
		}finally {
			if(is != null) {
				is.close();
			}
		}
	}
	
	/**
	 * The root tag is matched ignoring case; any other root gives a model with empty lists and no
	 * name set.
	 */
	public static TemplateDefineModel parseTemplate(InputStream is) throws Exception {
		TemplateDefineModel model = new TemplateDefineModel();
		
		model.setTemplates(new ArrayList<>());
		model.setControls(new ArrayList<>());
		
		try {
			Document doc = getDocument(is);
			
			Element root = doc.getDocumentElement();
			if(root.getTagName().equalsIgnoreCase("template")) {
				
				model.setName(root.getAttribute("name"));
				model.setDesc(root.getAttribute("desc"));
				
				NodeList items = root.getChildNodes();
				for(int i = 0; i < items.getLength(); i ++) {
					if(items.item(i) instanceof Element) {
						Element item = (Element)items.item(i);
						
						// Every child element is offered to both parsers, and each one returns at
						// once for tags it does not handle, so items and controls may appear in
						// any order.
						parseTemplate(item, model);
						
						parseControls(item, model);
					}
				}
			}
			return model;
		}catch(Exception ex) {
			ex.printStackTrace();
			throw ex;
		}
	}
	
	/**
	 * Each child element becomes one control: a type attribute in any case sets its type, and
	 * every other attribute is stored as a name and value pair.
	 */
	private static void parseControls(Element item, TemplateDefineModel model) {
		if(!item.getTagName().equalsIgnoreCase("controls")) {
			return;
		}
		
		//control name=xxx type=xxx attr=value />
		NodeList items = item.getChildNodes();
		for(int i = 0; i < items.getLength(); i ++) {
			if(items.item(i) instanceof Element) {
				Element el = (Element)items.item(i);
				NamedNodeMap nodes = el.getAttributes();
				ControlModel control = new ControlModel();
				for(int j = 0; j < nodes.getLength(); j ++) {
					String name = nodes.item(j).getNodeName();
					String value = nodes.item(j).getNodeValue();
					
					if("type".equalsIgnoreCase(name)) {
						control.setType(value);
					}else {
						control.addAttribute(name, value);
					}
				}
				model.getControls().add(control);
			}
		}
	}
	
	/**
	 * getAttribute returns an empty string for a missing attribute, so the length checks are what
	 * reject items without a name; items with empty text are dropped too.
	 */
	private static void parseTemplate(Element item, TemplateDefineModel model) {
		
		
		
		String name = item.getAttribute("name");
		String content = item.getTextContent();
		
		if(!(item.getTagName().equalsIgnoreCase("item")) ||
				name == null || 
				name.length() == 0 ||
				content == null || 
				content.length() == 0)  {
			return;
		}
		
		String desc = item.getAttribute("desc");
		String out = item.getAttribute("out");
		// With no out attribute the output defaults to the template name, for example item name
		// "dao" gives out "dao".
		if(out == null || out.length() == 0) {
			out = name;
		}
		
		// Angle-bracket entities are unescaped again after DOM parsing, so a template that escaped
		// them twice, for example "&amp;gt;", still ends up with a literal ">".
		content = content.replace("&gt;", ">").replace("&lt;", "<");
		content = StringUtils.trim(content, '\r', '\n', '\t', ' ');
		content = StringUtils.tabTo4Space(content);
		
		TemplateModel template = new TemplateModel();
		template.setTemplateName(name);
		template.setTemplate(content);
		template.setDesc(desc);
		template.setOut(out);
		
		model.getTemplates().add(template);
	}
}
