// Stand-in for the platform server's MC dev-env file service: serves a folder as static files over HTTP.
package kd.cosmic.stubs.servers;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class McFileServer implements AutoCloseable {
    private final HttpServer server;

    public McFileServer(String host, int port, Path root) throws IOException {
        Path base = root.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            Path f = base.resolve(path.substring(1)).normalize();
            boolean ok = f.startsWith(base) && Files.isRegularFile(f);
            byte[] body = ok ? Files.readAllBytes(f) : ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
            String type = ok ? URLConnection.guessContentTypeFromName(f.toString()) : "text/plain";
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            boolean head = "HEAD".equals(ex.getRequestMethod());
            ex.sendResponseHeaders(ok ? 200 : 404, head ? -1 : body.length);
            if (!head) {
                ex.getResponseBody().write(body);
            }
            ex.close();
            System.out.println("[mc] " + ex.getRequestMethod() + " " + path + " " + (ok ? 200 : 404));
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
