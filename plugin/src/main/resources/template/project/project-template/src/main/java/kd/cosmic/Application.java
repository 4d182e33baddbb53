package kd.cosmic;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * 本地服务启动类：连接服务器 ${serverIP}，静态资源目录 ${webPath}。
 */
public class Application {
    public static final String SERVER_IP = "${serverIP}";
    public static final String APP_NAME = "${appName}";
    public static final String WEB_PATH = "${webPath}";

    public static void main(String[] args) throws Exception {
        System.setProperty("appName", APP_NAME);
        // Port 2181 is appended, so serverIP must be a bare host without its own port.
        System.setProperty("configUrl", SERVER_IP + ":2181");
        System.setProperty("webPath", WEB_PATH);
        // 在 http://localhost:8080/ierp 提供 webapp 中的静态资源
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
        server.createContext("/ierp", ex -> {
            // A request for "/ierp" leaves an empty path and "/ierp/" leaves "/"; both are served
            // as index.html.
            String path = ex.getRequestURI().getPath().substring("/ierp".length());
            File file = new File(WEB_PATH, path.isEmpty() || path.endsWith("/") ? path + "index.html" : path);
            // The canonical-path check keeps ".." requests inside WEB_PATH. Folders and missing
            // files get 404.
            boolean ok = file.isFile() && file.getCanonicalPath().startsWith(new File(WEB_PATH).getCanonicalPath());
            byte[] body = ok ? Files.readAllBytes(file.toPath()) : "Not found".getBytes();
            ex.sendResponseHeaders(ok ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        System.out.println(APP_NAME + " 已启动: http://localhost:8080/ierp");
    }
}
