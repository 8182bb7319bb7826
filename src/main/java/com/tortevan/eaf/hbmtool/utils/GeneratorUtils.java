/*
 * Renders every template in a template definition against one table. The output goes to files
 * under the project's source folder and the table's package directory. Each template's output path
 * is itself a template: it is rendered with the same table bound as "table", turned into a
 * relative path, and resolved under that package directory.
 */
package com.tortevan.eaf.hbmtool.utils;

import com.tortevan.eaf.hbmtool.beetl.TemplateDefineModel;
import com.tortevan.eaf.hbmtool.beetl.TemplateModel;
import com.tortevan.eaf.hbmtool.db.TableModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

import org.beetl.core.Template;

public class GeneratorUtils {

    public static void generate(TemplateDefineModel templateModel,
            TableModel tableModel) throws Exception {

        // Resolves to src, or src/main/java for a Maven project, when the project name is known;
        // otherwise the name is used as a path.
        File sourceFloder = ProjectUtils.getSourceFolder(tableModel.getProjectName());
        String pkgPath = StringUtils.pkgNameToPath(tableModel.getPkgName());
        File basePath = new File(sourceFloder, pkgPath);

        for (TemplateModel model : templateModel.getTemplates()) {
            // the output file name is itself a template rendered against the table
            Template tplName = TemplateUtils.getTemplate(model.getOut());
            tplName.binding("table", tableModel);
            String name = StringUtils.fileToRelativePath(tplName.render());

            Writer writer = null;
            try {
                writer = getWriter(new File(basePath, name));
                // The body template is looked up by the decimal string of the template model's
                // hashCode, so it resolves only if it was stored under that key.
                Template template = TemplateUtils.getTemplate(model.hashCode() + "");
                template.binding("table", tableModel);
                template.renderTo(writer);
            } finally {
                if (writer != null) {
                    try {
                        writer.flush();
                    } finally {
                        writer.close();
                    }
                }
            }
        }
    }

    private static Writer getWriter(File file) throws Exception {
        File parent = file.getParentFile();
        // Missing parent directories are created; an existing file is overwritten, not appended
        // to, and written as UTF-8.
        if (!parent.exists() && !parent.mkdirs()) {
            throw new IOException("Create ouput folder failse!");
        }

        return new OutputStreamWriter(new FileOutputStream(file, false), "utf-8");
    }
}
