package kd.cosmic.coding.assistant.project.init.mc;

import com.intellij.openapi.project.Project;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.stubs.servers.McFileServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MCClientTest {

    /** Downloads from the MC URL into the project's environment as a platform project's update does. */
    static Project update(String url) throws Exception {
        Project project = TestIde.open(null);
        // This overwrites cosmic.properties so it holds only the MC URL.
        Files.writeString(Path.of(project.getBasePath(), "cosmic.properties"), "MCServerURL=" + url + "\n");
        CompletableFuture<Boolean> done = new CompletableFuture<>();
        MCClient.downloadAndUnzipBackground(url, project, done::complete, false);
        // The callback's result must be true within 20 s; otherwise get throws TimeoutException.
        assertTrue(done.get(20, TimeUnit.SECONDS));
        return project;
    }

    @Test
    void md5PathUnpacksZipsTheListsSelectAndHasUpdateFollowsChecksums() throws Exception {
        Path mc = TestIde.copyOfMc(), md5 = mc.resolve("appstore/dev_env_md5");
        // in a folder with a lib xml only the zips it lists are unpacked; in a folder without one, every zip
        Files.write(md5.resolve("cosmic.zip"), zip(Map.of("biz/biz.xml", "<lib>\n<zip> a </zip>\n</lib>".getBytes(),
                "biz/a.zip", zip(Map.of("a.jar", new byte[1])), "biz/b.zip", zip(Map.of("b.jar", new byte[1])),
                "trd/c.zip", zip(Map.of("c.jar", new byte[1])))));
        try (McFileServer server = new McFileServer("127.0.0.1", 0, mc)) {
            Project project = update("http://127.0.0.1:" + server.getPort() + "/appstore/dev_env_md5");
            Path env = Path.of(project.getBasePath() + "-server");
            assertTrue(Files.isRegularFile(env.resolve("cosmic/biz/a.jar")));
            assertFalse(Files.exists(env.resolve("cosmic/biz/b.jar")));
            assertTrue(Files.isRegularFile(env.resolve("cosmic/trd/c.jar")));
            assertFalse(Files.exists(env.resolve("cosmic/biz/biz.xml")));
            assertTrue(Files.isRegularFile(env.resolve("webapp/index.html")));
            assertFalse(MCClient.hasUpdate(project));

            // with override off the kept update.md5 is still fetched again
            Files.writeString(Path.of(project.getBasePath(), "cosmic.properties"), "overrideDownloadZipFiles=false\n", StandardOpenOption.APPEND);
            Path list = md5.resolve("update.md5");
            Files.writeString(list, Files.readString(list).replaceFirst("webapp.zip=\\w+", "webapp.zip=" + "0".repeat(32)));
            assertTrue(MCClient.hasUpdate(project));
        }
    }

    @Test
    void jsonPathFetchesOnlyListedZipsNamedInUpdateJson() throws Exception {
        Path mc = TestIde.copyOfMc(), dev = mc.resolve("appstore/dev_env");
        // bos-extra.zip is not on the server: fetching it would fail the update; bos-absent is not in update.json
        Files.writeString(dev.resolve("lib/bos/bos.xml"), "<lib>\n<zip> bos-sdk </zip>\n<zip>bos-absent</zip>\n</lib>\n");
        Path json = dev.resolve("update.json");
        // bos-extra.zip is added to update.json only; since bos.xml does not list it, it is never
        // requested.
        Files.writeString(json, Files.readString(json).replace("\"bos\": {", "\"bos\": {\"bos-extra.zip\": \"1\", "));
        try (McFileServer server = new McFileServer("127.0.0.1", 0, mc)) {
            Project project = update("http://127.0.0.1:" + server.getPort() + "/appstore/dev_env");
            assertTrue(Files.isRegularFile(Path.of(project.getBasePath() + "-server/cosmic/bos/kd-bos-sdk.jar")));
            assertFalse(MCClient.hasUpdate(project));
        }
    }

    @Test
    void updateJsonComparesEachItemsChecksum() throws Exception {
        String path = Files.createTempDirectory("json") + "/update.json.last";
        UpdateJson last = new UpdateJson(path);
        assertTrue(last.shouldUpdateZipItem(item(UpdateJson.ZipItemType.biz, "a.zip", "1")));
        // saveOnUpdated writes to the file; the fresh instance below shows the state is read back
        // from it.
        last.saveOnUpdated(item(UpdateJson.ZipItemType.biz, "a.zip", "1"));

        last = new UpdateJson(path);
        // An item is matched by type and name: a changed md5, another type or a new name each
        // require an update.
        assertFalse(last.shouldUpdateZipItem(item(UpdateJson.ZipItemType.biz, "a.zip", "1")));
        assertTrue(last.shouldUpdateZipItem(item(UpdateJson.ZipItemType.biz, "a.zip", "2")));
        assertTrue(last.shouldUpdateZipItem(item(UpdateJson.ZipItemType.bos, "a.zip", "1")));
        assertTrue(last.shouldUpdateZipItem(item(UpdateJson.ZipItemType.biz, "b.zip", "1")));
    }

    static UpdateJson.ZipItem item(UpdateJson.ZipItemType type, String name, String md5) {
        UpdateJson.ZipItem item = new UpdateJson.ZipItem();
        item.type = type;
        item.name = name;
        item.md5 = md5;
        return item;
    }

    static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            // Entries are sorted by name because Map.of has no fixed order, which keeps the zip
            // bytes the same on every run.
            for (Map.Entry<String, byte[]> e : new TreeMap<>(entries).entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
            }
        }
        return out.toByteArray();
    }
}
