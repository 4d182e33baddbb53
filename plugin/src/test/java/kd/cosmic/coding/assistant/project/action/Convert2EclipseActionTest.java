package kd.cosmic.coding.assistant.project.action;

import com.intellij.idea.PluginLoader;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;
import com.intellij.openapi.ui.TestDialogManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.cosmic.coding.assistant.TestIde;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class Convert2EclipseActionTest {
    private final List<String> messages = new CopyOnWriteArrayList<>();

    @AfterEach
    void noTestDialog() {
        // The test dialog is cleared so later tests do not answer dialogs through this one.
        TestDialogManager.setTestDialog(null);
    }

    /** Runs the action as the IDE's menu does: update, then actionPerformed with that presentation. */
    private String convert(Project project) {
        TestDialogManager.setTestDialog(m -> {
            messages.add(m);
            return 0;
        });
        AnActionEvent e = TestIde.event(project);
        Convert2EclipseAction action = TestIde.action(Convert2EclipseAction.class);
        // update must run first, because it sets the presentation text returned here. The text
        // differs between the first conversion and later runs.
        action.update(e);
        action.actionPerformed(e);
        return e.getPresentation().getText();
    }

    @Test
    void writesEclipseFilesThenReplacesOnlyGeneratedEntries() throws Exception {
        PluginLoader.load();
        Path dir = Files.createTempDirectory("eclipse");
        Files.writeString(dir.resolve("cosmic.properties"), "MCServerURL=" + TestIde.mcUrl("appstore/dev_env") + "\n");
        // The two modules are created before loadAndOpen so the opened project already has both
        // app and web.
        ModifiableModuleModel modules = ModuleManager.getInstance(new ProjectImpl(dir.toString())).getModifiableModel();
        modules.newModule(dir + "/app.iml", "JAVA_MODULE");
        modules.newModule(dir + "/web.iml", "JAVA_MODULE");
        modules.commit();
        Project project = ProjectManager.getInstance().loadAndOpen(dir.toString());
        // Opening starts the environment update; the cosmic-lib library used below exists only
        // after this event.
        TestIde.awaitEvent(l -> l.endsWith(": " + project.getName() + "环境更新完毕"), 20000);
        // a second module on the same library adds each jar once
        ModuleRootModificationUtil.addDependency(ModuleManager.getInstance(project).findModuleByName("web"),
                LibraryTablesRegistrar.getInstance().getLibraryTable(project).getLibraryByName("cosmic-lib"));

        assertEquals("转为Eclipse工程", convert(project));
        assertTrue(Files.readString(dir.resolve(".project")).contains("<name>" + project.getName() + "</name>"));
        Path classpath = dir.resolve(".classpath");
        // Generated jar entries carry gen="true" and an absolute path under
        // "<dir>-server/cosmic/".
        String jar = "<classpathentry kind=\"lib\" gen=\"true\" path=\"" + dir + "-server/cosmic/";
        String text = Files.readString(classpath);
        for (String f : List.of("biz/kd-biz-sample.jar\"/>", "bos/kd-bos-sdk.jar\"/>", "trd/trd-sample.jar\"/>")) {
            assertTrue(text.contains(jar + f), text);
        }
        // A hand-added entry without gen is put before the output entry and must survive the
        // update.
        Files.writeString(classpath, text.replace("<classpathentry kind=\"output\"", "<classpathentry kind=\"lib\" path=\"lib/mine.jar\"/><classpathentry kind=\"output\""));

        assertEquals("更新Eclipse工程", convert(project));
        text = Files.readString(classpath);
        assertTrue(text.contains("<classpathentry kind=\"lib\" path=\"lib/mine.jar\"/>"), text);
        // split(...).length - 1 counts occurrences: the jar appears once despite two modules, and
        // there are exactly 3 generated entries.
        assertEquals(1, text.split("kd-bos-sdk.jar").length - 1, text);
        assertEquals(3, text.split("gen=\"true\"").length - 1, text);
        assertEquals(List.of("转为Eclipse工程完毕!", "更新Eclipse工程完毕!"), messages);
    }

    @Test
    void corruptClasspathIsRebuiltFromTemplate() throws Exception {
        Project project = TestIde.open(null);
        Path classpath = Path.of(project.getBasePath(), ".classpath");
        // The file is cut off mid-element, so it cannot be parsed. It is rebuilt from the template
        // with no old entries and no unresolved "${" left.
        Files.writeString(classpath, "<classpath><classpathentry kind=\"lib\" path=\"old.jar\"");
        convert(project);
        String text = Files.readString(classpath);
        assertTrue(text.contains("<classpathentry kind=\"con\" path=\"org.eclipse.jdt.launching.JRE_CONTAINER\"/>"), text);
        assertFalse(text.contains("old.jar") || text.contains("${"), text);
    }
}
