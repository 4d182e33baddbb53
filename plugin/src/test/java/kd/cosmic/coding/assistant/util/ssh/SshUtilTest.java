package kd.cosmic.coding.assistant.util.ssh;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import kd.cosmic.coding.assistant.TestIde;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SshUtilTest {

    @Test
    void formatsPathsAndListsTheParentThenFoldersThenFiles() throws Exception {
        // Blank or slash-only paths give "/". Backslashes become slashes, runs of separators
        // collapse and a trailing one is dropped, so the literal a\\b\ gives "/a/b".
        assertEquals(List.of("/", "/", "/a/b", "/a/b"), Stream.of("", " // ", "a\\\\b\\", "/a//b/").map(SshUtil::formatPath).toList());

        Path dir = TestIde.sshFile("root/list");
        Files.createDirectories(dir.resolve("z"));
        Files.writeString(dir.resolve("b.txt"), "x".repeat(2048));
        Files.writeString(dir.resolve("a.txt"), "0123456789");
        // The link's target is the folder z, so the listing must follow the link to tell whether
        // it is a file or a folder.
        Files.createSymbolicLink(dir.resolve("link"), Path.of("z"));
        try (SshClient ssh = SshClient.connect("127.0.0.1", TestIde.sshPort(), "cosmic", "cosmic")) {
            // The relative "list/" is read as "/list", as the linkPath checked below shows.
            List<FileInfo> files = SshUtil.listFiles(ssh, "list/");
            // Rows come in this order: the parent (empty name), then folders, then files, each
            // group sorted by name.
            assertEquals(List.of("", "link", "z", "a.txt", "b.txt"), files.stream().map(f -> f.name).toList());
            // a link to a folder is a folder
            assertEquals(List.of(false, false, false, true, true), files.stream().map(f -> f.isFile).toList());
            // The parent row links to the parent folder "/"; a file row links to its own full
            // path.
            assertEquals(List.of("/", "/list/a.txt"), List.of(files.get(0).linkPath, files.get(3).linkPath));
            // Folders show no size; 10 bytes give "10B" and 2048 bytes give "2.0K" (2048 / 1024).
            assertEquals(List.of("", "", "10B", "2.0K"), files.stream().skip(1).map(f -> f.size).toList());
            assertFalse(SshUtil.listFiles(ssh, "/").get(0).name.isEmpty(), "no parent row at the root");
        }
    }

    /** Servers' files often lack the line the switches edit: nginx's autoindex is off by default, the sync switch unset. */
    @Test
    void switchesAddTheirLineWhereTheFileHasNone() throws Exception {
        Path nginx = TestIde.sshFile("root/etc/nginx/conf.d/appstatic.conf");
        Path env = TestIde.sshFile("root/kingdee/cosmic/mc/mservice/bin/setappenv.sh");
        // Both seeds are read before any edit, so the finally block can restore the files for
        // other tests even when an assertion fails.
        String nginxSeed = Files.readString(nginx), envSeed = Files.readString(env);
        try (SshClient ssh = SshClient.connect("127.0.0.1", TestIde.sshPort(), "cosmic", "cosmic")) {
            // With the line gone, the switch reads as off. Turning it on adds "autoindex on;"
            // where "autoindex off;" stood in the seed.
            Files.writeString(nginx, nginxSeed.replace("        autoindex off;\n", ""));
            assertFalse(SshUtil.isNginxAutoIndex(ssh));
            SshUtil.setNginxAutoIndex(ssh, true);
            assertEquals(nginxSeed.replace("autoindex off;", "autoindex on;"), Files.readString(nginx));
            assertTrue(SshUtil.isNginxAutoIndex(ssh));

            Files.writeString(env, envSeed.replace("export mc_devsync_enabled=false\n", ""));
            assertFalse(SshUtil.isMCDevSyncEnabled(ssh));
            SshUtil.setMCDevSyncEnabled(ssh);
            // A missing sync line is appended at the end of the file.
            assertEquals(envSeed.replace("export mc_devsync_enabled=false\n", "") + "export mc_devsync_enabled=true\n", Files.readString(env));
            assertTrue(SshUtil.isMCDevSyncEnabled(ssh));
        } finally {
            Files.writeString(nginx, nginxSeed);
            Files.writeString(env, envSeed);
        }
    }
}
