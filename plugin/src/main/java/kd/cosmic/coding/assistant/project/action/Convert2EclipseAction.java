/*
 * Writes Eclipse metadata for the open IDE project. A .project file is created from a bundled
 * template only if none exists. The .classpath file lists every module library's class roots. An
 * existing .classpath is edited in place: entries it generated earlier, marked gen="true", are
 * dropped and the current jars are appended, so other entries survive repeated runs. If that edit
 * fails, the file is rebuilt from the template. Afterwards the base directory is refreshed, and
 * the action label switches between convert and update depending on whether both files exist.
 */
package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.GlobalSearchScopes;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import kd.cosmic.coding.assistant.project.init.ProjectInitializer;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.string.ReplaceUtil;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Convert2EclipseAction extends AnAction
{
    @Override
    public void actionPerformed(AnActionEvent e)
    {
        // 只获取Libraries的jar包
        Project project = e.getProject();
        // Collects the class roots of every module library once, with forward slashes so Windows
        // paths match in the XML.
        List<String> jars = new ArrayList<>();
        // The contains check drops jars shared by several modules while keeping the order in which
        // they were first seen.
        for (Module module : ModuleManager.getInstance(project).getModules())
        {
            ModuleRootManager.getInstance(module)
                    .orderEntries()
                    .forEachLibrary(library ->
                    {
                        for (VirtualFile vf : library.getFiles(OrderRootType.CLASSES))
                            if (!jars.contains(vf.getPresentableUrl().replace('\\', '/')))
                                jars.add(vf.getPresentableUrl().replace('\\', '/'));
                        // Returning true keeps forEachLibrary going through the remaining
                        // libraries.
                        return true;
                    });
        }

        try
        {
            // Any exception from either write, the stat hook or the refresh shows its message in
            // an error dialog instead of the completion message.
            createProjectFile(project);
            createOrUpdateClasspathFile(project, jars);
            RuntimeStat.onConvert2Eclipse();
            // refresh(true, false) is asynchronous and non-recursive, which is enough to pick up
            // the two files written directly in the base directory.
            VirtualFileManager.getInstance()
                    .findFileByNioPath(Paths.get(project.getBasePath()))
                    .refresh(true, false);
            Messages.showInfoMessage(e.getPresentation().getText() + "完毕!", "");
        }
        catch (Exception ex)
        {
            Messages.showErrorDialog(ex.getMessage(), "");
        }
    }

    private void createProjectFile(Project project) throws IOException
    {
        // An existing .project is never overwritten; only the project name is substituted into the
        // template.
        String path = project.getBasePath() + "/.project";
        if (!new File(path).exists())
        {
            Map<String, String> varMap = new HashMap<>();
            varMap.put("${PROJECT_NAME}", project.getName());
            save("/template/eclipse/.project", path, varMap);
        }
    }

    private void createOrUpdateClasspathFile(Project project, List<String> jars) throws Exception
    {
        String path = project.getBasePath() + "/.classpath";
        if (new File(path).exists())
        {
            // 操作失败，则重新创建配置文件
            try
            {
                // A .classpath containing a DOCTYPE makes parse throw, which sends control to the
                // template rebuild below. Entity references are not expanded.
                DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newDefaultInstance();
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                builderFactory.setExpandEntityReferences(false);
                DocumentBuilder documentBuilder = builderFactory.newDocumentBuilder();
                Document doc = documentBuilder.parse(path);
                // The document's first child is treated as the classpath root, and only its direct
                // children are examined.
                Node classpath = doc.getFirstChild();
                if (classpath != null)
                {
                    NodeList childNodes = classpath.getChildNodes();
                    // Nodes are collected first and removed after the loop, because removing them
                    // from the live NodeList while indexing would skip siblings.
                    List<Node> removed = new ArrayList<>(1024);
                    int n = childNodes.getLength();
                    for (int i = 0; i < n; i++)
                    {
                        Node classpathentry = childNodes.item(i);
                        if (classpathentry == null)
                            continue;
                        // Pure whitespace text is removed so re-indenting does not pile up blank
                        // lines.
                        if (Node.TEXT_NODE == classpathentry.getNodeType())
                        {
                            String s = classpathentry.getNodeValue()
                                    .replace(" ", "")
                                    .replace("\r", "")
                                    .replace("\n", "")
                                    .replace("\t", "");
                            if (s.length() == 0)
                            {
                                // 发现一个空白的文本子节点
                                removed.add(classpathentry);
                                continue;
                            }
                        }
                        if ("classpathentry".equals(classpathentry.getNodeName()))
                        {
                            // Entries with no gen attribute, or with any value other than "true",
                            // are kept, for example entries added by hand.
                            Node gen = classpathentry.getAttributes().getNamedItem("gen");
                            if (gen != null && "true".equals(gen.getNodeValue()))
                            { // 之前加入的jar包
                                removed.add(classpathentry);
                            }
                        }
                    }
                    // 移除
                    for (Node node : removed)
                        classpath.removeChild(node);
                    // 增加
                    for (String jar : jars)
                    {
                        Element node = doc.createElement("classpathentry");
                        node.setAttribute("kind", "lib");
                        node.setAttribute("gen", "true");
                        node.setAttribute("path", jar);
                        classpath.appendChild(node);
                    }
                }

                TransformerFactory factory = TransformerFactory.newDefaultInstance();
                // indent-number is an attribute of the JDK's built-in factory; together with
                // indent "yes" it nests children four spaces deep.
                factory.setAttribute("indent-number", 4);
                Transformer tf = factory.newTransformer();
                tf.setParameter("version", "1.0");
                tf.setParameter("encoding", "UTF-8");
                tf.setOutputProperty("encoding", "UTF-8");
                tf.setOutputProperty("indent", "yes");
                // The transform overwrites the file in place, and return skips the template path.
                tf.transform(new DOMSource(doc), new StreamResult(new File(path)));
                return;
            }
            catch (Exception e)
            {
                // ignore
            }
        }
        // CLASSPATHENTRY
        StringBuilder libs = new StringBuilder(1024 * 4 - 2);
        // Each jar becomes its own line, prefixed by CRLF and a tab. The characters &, double
        // quote and < are escaped so that the path stays a valid attribute value; for example,
        // a&b.jar is written as a&amp;b.jar.
        for (String jar : jars)
            libs.append("\r\n\t")
                    .append("<classpathentry kind=\"lib\" gen=\"true\" path=\"")
                    .append(jar.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;"))
                    .append("\"/>");
        Map<String, String> varMap = new HashMap<>();
        varMap.put("${CLASSPATHENTRY}", libs.toString());
        // This path runs both when no .classpath exists and when editing one failed; the built
        // lines replace the ${CLASSPATHENTRY} placeholder in the template.
        save("/template/eclipse/.classpath", path, varMap);
    }

    /**
     * Reads the classpath resource tempRes line by line, lets ReplaceUtil.replaceVar substitute
     * each varMap key with its value, and writes the result to outPath. The resource is resolved
     * through ProjectInitializer's class; a missing resource yields a null stream, and
     * constructing the reader then throws.
     */
    private void save(String tempRes, String outPath, Map<String, String> varMap) throws IOException
    {
        // The template is decoded and the output encoded as UTF-8.
        try (InputStream is = ProjectInitializer.class.getResourceAsStream(tempRes);
             BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8)))
        {
            // 读取输入流需要替换内容
            List<String> lines = new ArrayList<>();
            String line;
            while ((line = br.readLine()) != null)
            {
                lines.add(line);
            }
            String content = ReplaceUtil.replaceVar(lines, varMap);
            // FileOutputStream truncates an existing file, so its whole content is replaced.
            try (OutputStream os = new BufferedOutputStream(new FileOutputStream(outPath))) // 将文件写入到项目指定目录
            {
                os.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e)
    {
        // Label the action depending on whether Eclipse project files already exist
        Presentation presentation = e.getPresentation();
        Project project = e.getProject();
        // The scope covers only the base directory itself, without subdirectories, so only a
        // .classpath and a .project at the project root count.
        VirtualFile rootVF = VirtualFileManager.getInstance().findFileByNioPath(Paths.get(project.getBasePath()));
        GlobalSearchScope rootScope = GlobalSearchScopes.directoriesScope(project, false, rootVF);
        String text;
        // The update label is chosen only when both files are found; if either one is missing, the
        // convert label is shown.
        if (!FilenameIndex.getVirtualFilesByName(
                ".classpath",
                rootScope
        ).isEmpty()
                && !FilenameIndex.getVirtualFilesByName(
                ".project",
                rootScope
        ).isEmpty())
        {
            text = "更新Eclipse工程";
        }
        else
        {
            text = "转为Eclipse工程";
        }
        presentation.setText(text);
    }
}
