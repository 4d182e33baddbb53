package kd.cosmic.coding.assistant.documentation.sdkdoc.localhost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.log.Logable;

/**
 * Loopback server of SDK doc pages shared by all open projects: /{version}/{path} is fetched once
 * from the doc site and kept under the store folder, so pages seen before open without the network.
 */
public class SdkDocServer {
    /**
     * The cosmic.store.dir system property overrides the store folder; pages land in its "sdkdoc"
     * subfolder.
     */
    private static final Path CACHE = Paths.get(System.getProperty("cosmic.store.dir",
            System.getProperty("user.home") + "/.cosmic-coding-assistant/store"), "sdkdoc").toAbsolutePath().normalize();
    private static volatile HttpServer server;

    /**
     * Synchronized with stopServer; a second start while running does nothing.
     */
    public static synchronized void startServer() {
        if (server != null) {
            return;
        }
        try {
            // Port 0 lets the OS pick a free port; binding to loopback keeps the server
            // unreachable from other hosts.
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", SdkDocServer::handle);
            s.start();
            // Assigned only after start succeeds; on failure server stays null and SdkDocApi falls
            // back to the doc site URL.
            server = s;
        } catch (IOException e) {
            Logable.LOG.warn("SDK文档服务启动失败", e);
        }
    }

    public static synchronized void stopServer() {
        if (server != null) {
            // A delay of 0 stops at once without waiting for exchanges in progress.
            server.stop(0);
            server = null;
        }
    }

    /**
     * "http://127.0.0.1:port/" while running, else null.
     */
    public static String getLocalURL() {
        // A local copy, so a concurrent stop cannot null the field between the check and
        // getAddress.
        HttpServer s = server;
        return s == null ? null : "http://127.0.0.1:" + s.getAddress().getPort() + "/";
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            // The raw path keeps percent escapes undecoded, and substring(1) drops the leading
            // "/".
            String path = ex.getRequestURI().getRawPath().substring(1);
            if (path.isEmpty() || path.endsWith("/")) {
                path += "index.html";
            }
            Path file = CACHE.resolve(path).normalize();
            // The segment before the first "/" is the version, so "2.0/kd/A.html" fetches
            // getSiteURL("2.0") + "kd/A.html".
            int slash = path.indexOf('/');
            byte[] body;
            int status = 200;
            // A path with no version folder is refused, and so is one whose normalized form climbs
            // out of the store with "..".
            if (slash <= 0 || !file.startsWith(CACHE)) {
                status = 404;
                body = "Not found".getBytes(StandardCharsets.UTF_8);
            } else {
                try {
                    if (!Files.isRegularFile(file)) {
                        fetch(SdkDocApi.getSiteURL(path.substring(0, slash)) + path.substring(slash + 1), file);
                    }
                    body = Files.readAllBytes(file);
                    // HTML is always sent as UTF-8; other types are guessed from the name, and no
                    // header is set if the guess fails.
                    String type = path.endsWith(".html") ? "text/html; charset=UTF-8" : URLConnection.guessContentTypeFromName(path);
                    if (type != null) {
                        ex.getResponseHeaders().set("Content-Type", type);
                    }
                } catch (IOException e) {
                    // A fetch or read failure answers 502 with the message as plain text, and
                    // nothing is cached.
                    status = 502;
                    body = ("文档获取失败: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
                    ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
                }
            }
            ex.sendResponseHeaders(status, body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } finally {
            ex.close();
        }
    }

    private static void fetch(String url, Path file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        // Any status outside 2xx fails the request, so that response is never stored.
        if (conn.getResponseCode() / 100 != 2) {
            throw new IOException(url + " HTTP " + conn.getResponseCode());
        }
        Files.createDirectories(file.getParent());
        // Written aside first, so a page half fetched is never served from the cache.
        Path tmp = Files.createTempFile(file.getParent(), "sdkdoc", ".tmp");
        try (InputStream is = conn.getInputStream()) {
            Files.copy(is, tmp, StandardCopyOption.REPLACE_EXISTING);
            // Concurrent requests for one page each write their own temp file; the last move
            // replaces the file.
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
        } finally {
            // After a successful move the temp file is gone, so this only removes leftovers of a
            // failure.
            Files.deleteIfExists(tmp);
        }
    }
}
