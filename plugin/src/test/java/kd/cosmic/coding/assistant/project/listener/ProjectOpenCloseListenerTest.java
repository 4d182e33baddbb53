package kd.cosmic.coding.assistant.project.listener;

import com.intellij.idea.PluginLoader;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.stubs.servers.McFileServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Opens a real project twice against a file server, and once with an empty server URL.
 */
class ProjectOpenCloseListenerTest {

    @Test
    void firstOpenSetsUpEnvironmentLaterOpenUpdatesFromChangedServer() throws Exception {
        // Loads the plugin before any project is opened, so the opens below go through its
        // listeners.
        PluginLoader.load();
        // A copy, because the test rewrites update.json in it further down.
        Path mc = TestIde.copyOfMc();
        // Port 0 takes any free port; getPort gives the one bound, which goes into
        // cosmic.properties.
        try (McFileServer server = new McFileServer("127.0.0.1", 0, mc)) {
            Path dir = Files.createTempDirectory("open");
            Files.writeString(dir.resolve("cosmic.properties"), "MCServerURL=http://127.0.0.1:" + server.getPort() + "/appstore/dev_env\n");
            // The module is committed before the project opens, so the open sees one module and
            // getModules()[0] below is that module.
            ModifiableModuleModel modules = ModuleManager.getInstance(new ProjectImpl(dir.toString())).getModifiableModel();
            modules.newModule(dir + "/app.iml", "JAVA_MODULE");
            modules.commit();

            Project project = ProjectManager.getInstance().loadAndOpen(dir.toString());
            String done = ": " + project.getName() + "环境更新完毕";
            TestIde.awaitEvent(l -> l.endsWith(done), 20000);
            // The environment is written beside the project directory, as "<dir>-server".
            Path env = Path.of(dir + "-server");
            for (String f : List.of("cosmic/biz/kd-biz-sample.jar", "cosmic/bos/kd-bos-sdk.jar", "cosmic/trd/trd-sample.jar", "webapp/index.html")) {
                assertTrue(Files.isRegularFile(env.resolve(f)), f);
            }
            List<String> libs = new ArrayList<>();
            ModuleRootManager.getInstance(ModuleManager.getInstance(project).getModules()[0]).orderEntries().forEachLibrary(l -> libs.add(l.getName()));
            assertEquals(List.of("cosmic-lib"), libs);
            ProjectManager.getInstance().closeProject(project);

            // the server publishes a new bos-sdk.zip; the next open checks at once and updates without asking
            Files.delete(env.resolve("cosmic/bos/kd-bos-sdk.jar"));
            Path json = mc.resolve("appstore/dev_env/update.json");
            // Keeps the quoted key in $1 and replaces the word characters after it with 32 zeros,
            // so the value listed for bos-sdk.zip no longer matches what the first open fetched.
            Files.writeString(json, Files.readString(json).replaceFirst("(\"bos-sdk.zip\": \")\\w+", "$1" + "0".repeat(32)));
            project = ProjectManager.getInstance().loadAndOpen(dir.toString());
            // The condition ignores the line and counts every "done" event, so it waits for the
            // second open's one.
            TestIde.awaitEvent(l -> TestIde.events(e -> e.endsWith(done)).size() == 2, 20000);
            assertTrue(Files.isRegularFile(env.resolve("cosmic/bos/kd-bos-sdk.jar")));
            assertNotNull(StoreUtil.getConfig("project.lastOpen." + project.getBasePath()));
            ProjectManager.getInstance().closeProject(project);
        }
    }

    @Test
    void emptyServerUrlWarns() throws Exception {
        Project project = TestIde.open("");
        TestIde.awaitEvent(l -> l.startsWith("[notification] WARNING") && l.endsWith(project.getName() + "/cosmic.properties: MCServerURL未设置。"), 5000);
        // With no URL, nothing is set up beside the project.
        assertFalse(Files.exists(Path.of(project.getBasePath() + "-server")));
    }
}
