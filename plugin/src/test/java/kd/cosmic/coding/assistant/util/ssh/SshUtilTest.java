package kd.cosmic.coding.assistant.util.ssh;

import java.nio.file.Files;
import java.nio.file.Path;

import kd.cosmic.coding.assistant.TestIde;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SshUtilTest {

    /** Servers' files often lack the line the switches edit: nginx's autoindex is off by default, the sync switch unset. */
    @Test
    void switchesAddTheirLineWhereTheFileHasNone() throws Exception {
        Path nginx = TestIde.sshFile("root/etc/nginx/conf.d/appstatic.conf");
        Path env = TestIde.sshFile("root/kingdee/cosmic/mc/mservice/bin/setappenv.sh");
        String nginxSeed = Files.readString(nginx), envSeed = Files.readString(env);
        try (SshClient ssh = SshClient.connect("127.0.0.1", TestIde.sshPort(), "cosmic", "cosmic")) {
            Files.writeString(nginx, nginxSeed.replace("        autoindex off;\n", ""));
            assertFalse(SshUtil.isNginxAutoIndex(ssh));
            SshUtil.setNginxAutoIndex(ssh, true);
            assertEquals(nginxSeed.replace("autoindex off;", "autoindex on;"), Files.readString(nginx));
            assertTrue(SshUtil.isNginxAutoIndex(ssh));

            Files.writeString(env, envSeed.replace("export mc_devsync_enabled=false\n", ""));
            assertFalse(SshUtil.isMCDevSyncEnabled(ssh));
            SshUtil.setMCDevSyncEnabled(ssh);
            assertEquals(envSeed.replace("export mc_devsync_enabled=false\n", "") + "export mc_devsync_enabled=true\n", Files.readString(env));
            assertTrue(SshUtil.isMCDevSyncEnabled(ssh));
        } finally {
            Files.writeString(nginx, nginxSeed);
            Files.writeString(env, envSeed);
        }
    }
}
