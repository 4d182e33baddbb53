package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialogManager;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.stubs.servers.McFileServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UpdateEnvActionTest {

    @Test
    void dialogChecksServerThenUpdatesOrReportsError() throws Exception {
        List<String> messages = new CopyOnWriteArrayList<>();
        // Every dialog is answered OK and its text recorded in order.
        TestDialogManager.setTestDialog(m -> {
            messages.add(m);
            return Messages.OK;
        });
        Path mc = TestIde.copyOfMc();
        // Port 0 picks a free port. The server serves a copy of the MC tree, so the edits below
        // stay local to this test.
        try (McFileServer server = new McFileServer("127.0.0.1", 0, mc)) {
            Project project = TestIde.open("http://127.0.0.1:" + server.getPort() + "/appstore/dev_env");
            String done = ": " + project.getName() + "环境更新完毕";
            // Opening the project runs one environment update; this waits for it before the dialog
            // is driven.
            TestIde.awaitEvent(l -> l.endsWith(done), 20000);
            UpdateEnvAction action = TestIde.action(UpdateEnvAction.class);
            Consumer<JDialog> ok = d -> d.getRootPane().getDefaultButton().doClick();

            TestIde.onDialog("更新环境-" + project.getName(), ok);
            action.actionPerformed(TestIde.event(project));
            assertEquals(List.of("当前已是最新环境，无需更新。"), messages);

            // changed server: only the zip whose checksum changed is fetched again
            Path env = Path.of(project.getBasePath() + "-server/cosmic");
            // Both jars are deleted but only bos-sdk.zip gets a new checksum, so only the bos jar
            // returns. The missing biz jar proves unchanged zips are skipped.
            Files.delete(env.resolve("bos/kd-bos-sdk.jar"));
            Files.delete(env.resolve("biz/kd-biz-sample.jar"));
            Path json = mc.resolve("appstore/dev_env/update.json");
            Files.writeString(json, Files.readString(json).replaceFirst("(\"bos-sdk.zip\": \")\\w+", "$1" + "0".repeat(32)));
            TestIde.onDialog("更新环境-" + project.getName(), ok);
            action.actionPerformed(TestIde.event(project));
            // This waits until a second "done" event has been logged.
            TestIde.awaitEvent(l -> TestIde.events(e -> e.endsWith(done)).size() == 2, 20000);
            assertTrue(Files.isRegularFile(env.resolve("bos/kd-bos-sdk.jar")));
            assertFalse(Files.exists(env.resolve("biz/kd-biz-sample.jar")));

            String unreachable = "http://127.0.0.1:1/appstore/dev_env";
            TestIde.onDialog("更新环境-" + project.getName(), d -> {
                field(d).setText(unreachable);
                ok.accept(d);
            });
            action.actionPerformed(TestIde.event(project));
            // The URL typed into the dialog is saved even though the server cannot be reached.
            assertEquals(unreachable, CosmicUtil.getMCServerURL(project));
            assertTrue(messages.get(1).contains("Connection refused"), messages.toString());
            // The update failure is reported asynchronously; polling waits up to 100 × 100 ms = 10
            // s for the third message.
            for (int i = 0; i < 100 && messages.size() < 3; i++) {
                Thread.sleep(100);
            }
            assertTrue(messages.get(2).startsWith("更新失败: "), messages.toString());
        } finally {
            TestDialogManager.setTestDialog(null);
        }
    }

    /**
     * Depth-first search for the first JTextField under c. Returns null if there is none.
     */
    static JTextField field(Container c) {
        for (Component child : c.getComponents()) {
            JTextField f = child instanceof JTextField t ? t : child instanceof Container k ? field(k) : null;
            if (f != null) {
                return f;
            }
        }
        return null;
    }
}
