/*
 * Checks loading and parsing of template definitions. The Templates list shows the single bundled
 * definition, and that definition also loads from a jar kept in a folder whose path holds a space.
 * parseTemplate keeps only named items that have bodies, unescapes and trims their text, reads
 * controls, and gives an empty model for another root element.
 */
package com.tortevan.eaf.hbmtool.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tortevan.eaf.hbmtool.beetl.TemplateDefineModel;
import com.tortevan.eaf.hbmtool.beetl.TemplateModel;
import com.tortevan.eaf.hbmtool.ui.viewmodel.TemplateViewModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JList;

import org.antlr.v4.runtime.CharStream;
import org.beetl.core.GroupTemplate;
import org.junit.Test;

public class TemplateUtilsTest {

    /**
     * Passes the XML to the parser as UTF-8 bytes, so no file is involved.
     */
    private static TemplateDefineModel parse(String xml) throws Exception {
        return TemplateUtils.parseTemplate(new ByteArrayInputStream(xml.getBytes("utf-8")));
    }

    @Test
    public void templateListShowsTheBundledDefinition() {
        JList<TemplateDefineModel> list = new JList<TemplateDefineModel>();
        // onInitial fills the JList's model with the loaded definitions.
        new TemplateViewModel(list).onInitial();

        assertEquals(1, list.getModel().getSize());
        assertEquals("Hibernate Entity", list.getModel().getElementAt(0).toString());
        // The bundled definition has two items, the entity and the mapping that GenerateTest
        // reads.
        assertEquals(2, list.getModel().getElementAt(0).getTemplates().size());
    }

    @Test
    public void bundledTemplatesLoadFromAJarInAFolderWithASpace() throws Exception {
        // The folder name holds a space, so the jar's URL form (with %20) and its file path
        // differ.
        File jar = new File(Files.createTempDirectory("with space").toFile(), "hbmtool.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
        // The hbmtemplate/ directory entry is written before the file entry, so the jar lists the
        // folder itself.
        out.putNextEntry(new JarEntry("hbmtemplate/"));
        out.putNextEntry(new JarEntry("hbmtemplate/hibernate.tpl.xml"));
        out.write(Files.readAllBytes(new File("src/main/resources/hbmtemplate/hibernate.tpl.xml").toPath()));
        out.close();

        // a working folder without templates, read when the loader below loads ProjectUtils again
        String workingFolder = System.getProperty("user.dir");
        System.setProperty("user.dir", jar.getParent());
        try {
            // The parent is the loader above the application class path, so TemplateUtils, Beetl
            // and ANTLR load again from these locations together with the new jar, and none of the
            // static state of this JVM's copies is reused.
            URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL(),
                    TemplateUtils.class.getProtectionDomain().getCodeSource().getLocation(),
                    GroupTemplate.class.getProtectionDomain().getCodeSource().getLocation(),
                    CharStream.class.getProtectionDomain().getCodeSource().getLocation()},
                    ClassLoader.getSystemClassLoader().getParent());
            // Reflection is needed because the freshly loaded TemplateUtils is a different class
            // from the one this test was compiled against.
            List<?> defines = (List<?>) loader.loadClass(TemplateUtils.class.getName())
                    .getMethod("getDefineModels").invoke(null);
            assertEquals(1, defines.size());
        } finally {
            // Restored in finally so later tests see the original working folder even if loading
            // fails.
            System.setProperty("user.dir", workingFolder);
        }
    }

    @Test
    public void parseTemplateKeepsNamedItemsWithBodiesAndControls() throws Exception {
        TemplateDefineModel model = parse("<template name=\"t\" desc=\"d\">"
                + "<item name=\"a\">\n\tif (x &amp;gt; y)\n</item>"
                + "<item desc=\"no name\">body</item>"
                + "<item name=\"empty\"></item>"
                + "<controls><control type=\"text\" name=\"author\"/></controls>"
                + "</template>");

        assertEquals("t", model.getName());
        // Of the three items only the first is kept: the second has no name and the third has an
        // empty body.
        assertEquals(1, model.getTemplates().size());
        TemplateModel item = model.getTemplates().get(0);
        // The item's name becomes its output name.
        assertEquals("a", item.getOut());
        // The XML parser turns &amp;gt; into &gt;, a second unescape makes it >, and the leading
        // newline and tab are trimmed away.
        assertEquals("if (x > y)", item.getTemplate());
        assertEquals(1, model.getControls().size());
        assertEquals("text", model.getControls().get(0).getType());
    }

    @Test
    public void parseTemplateOfAnotherRootGivesAnEmptyModel() throws Exception {
        // Items under a root other than template are ignored, so the name stays null and the item
        // list is empty rather than null.
        TemplateDefineModel model = parse("<other name=\"x\"><item name=\"a\">b</item></other>");

        assertNull(model.getName());
        assertTrue(model.getTemplates().isEmpty());
    }
}
