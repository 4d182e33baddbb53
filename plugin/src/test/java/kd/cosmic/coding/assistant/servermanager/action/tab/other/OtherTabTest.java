package kd.cosmic.coding.assistant.servermanager.action.tab.other;

import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerActionTest;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerFrameContent;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class OtherTabTest {

    @Test
    void switchesNginxDirectoryListingAndMcDevSync() throws Exception {
        Path nginx = TestIde.sshFile("root/etc/nginx/conf.d/appstatic.conf");
        Path env = TestIde.sshFile("root/kingdee/cosmic/mc/mservice/bin/setappenv.sh");
        String seedEnv = Files.readString(env);
        // MC starts inactive, so the sync button starts enabled and the sync has a stopped service
        // to start.
        Files.writeString(TestIde.sshFile("state/mc"), "inactive\n");
        ServerManagerFrameContent c = ServerManagerActionTest.login("cosmic");
        try {
            OtherTab tab = ServerManagerActionTest.tab(c, OtherTab.class);
            JButton sync = TestIde.button(tab, "MC启用同步开发资源");
            assertTrue(sync.isEnabled());

            TestIde.edt(TestIde.button(tab, "启用目录浏览")::doClick);
            // The exact eight-space indent and newlines make this match one whole line.
            assertTrue(Files.readString(nginx).contains("\n        autoindex on;\n"));
            TestIde.edt(TestIde.button(tab, "禁用目录浏览")::doClick);
            assertTrue(Files.readString(nginx).contains("\n        autoindex off;\n"));

            TestIde.edt(sync::doClick);
            // Only the flag changes; the rest of the file must be byte-for-byte the same.
            assertEquals(seedEnv.replace("mc_devsync_enabled=false", "mc_devsync_enabled=true"), Files.readString(env));
            // Enabling the sync leaves the button disabled.
            assertFalse(sync.isEnabled());
            // The message comes after the click returns, so it is awaited.
            TestIde.await(() -> ServerManagerActionTest.messages.contains("集群管理->打开集群->同步开发资源"), 10000);
            assertEquals("active", Files.readString(TestIde.sshFile("state/mc")).trim());
        } finally {
            // In finally, so the window and the dialog handler do not carry into other tests.
            ServerManagerActionTest.close(c);
        }
    }
}
