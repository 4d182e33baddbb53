// Stand-in for the developer portal (devportal.example), the developer community (community.example) and the SDK doc
// site (dev.vendor.example): one HTTPS server told apart by Host, answering from portal-data.json by keyword and page.
package kd.cosmic.stubs.servers;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PortalServer implements AutoCloseable {
    public static final String PASSWORD = "changeit";
    private static final long TOKEN_MS = 24 * 3600_000L;
    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new ConcurrentHashMap<>();
    private final HttpsServer server;

    /** keyStore: the PKCS12 key pair made by the build (target/portal/portal.p12), password {@link #PASSWORD}. */
    public PortalServer(String host, int port, JSONObject data, Path keyStore) throws Exception {
        this.data = data;
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream is = Files.newInputStream(keyStore)) {
            ks.load(is, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(host, port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The data shipped with the stand-in. */
    public static JSONObject data() throws IOException {
        try (InputStream is = PortalServer.class.getResourceAsStream("/portal-data.json")) {
            return JSON.parseObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = ex.getRequestURI().getPath(), site = host + path;
        Map<String, String> q = query(ex.getRequestURI().getRawQuery(), path.equals("/api/robot/ask"));
        int status = 200;
        String type = "application/json", body = null;
        if (site.equals("devportal.example/api/login")) {
            body = login(JSON.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        } else if (site.equals("devportal.example/api/robot/ask")) {
            body = robot(q.getOrDefault("question", "").trim());
        } else if (site.equals("devportal.example/kd/ecos/node/search")) {
            if (user(cookie(ex)) != null) {
                body = portalSearch(q);
            } else {
                status = 401;
            }
        } else if (site.startsWith("devportal.example/index/")) {
            type = "text/html";
            String token = q.get("token");
            if (user(token) != null) {
                ex.getResponseHeaders().add("Set-Cookie", "Admin-Token=" + token + "; Path=/");
            } else {
                token = cookie(ex);
            }
            JSONObject u = user(token), d = find("documents", q.getOrDefault("id", path.substring(path.lastIndexOf('/') + 1)));
            body = html(d == null ? "开发者门户" : d.getString("title"), (u == null ? "未登录" : "已登录：" + u.getString("nickname"))
                    + (d == null ? "<p>未找到文档</p>" : "<h1>" + d.getString("title") + "</h1><p>" + d.getString("content") + "</p>"));
        } else if (site.equals("community.example/api/search")) {
            body = communitySearch(q);
        } else if (site.startsWith("community.example/article/")) {
            JSONObject a = find("articles", path.substring(9));
            body = a == null ? null : html(a.getString("title"), "<h1>" + a.getString("title") + "</h1><p>" + a.getString("content") + "</p>");
            type = "text/html";
        } else if (site.startsWith("dev.vendor.example/sdk/")) {
            body = sdkPage(path.substring(5));
            type = "text/html";
        }
        if (body == null) {
            status = status == 200 ? 404 : status;
            body = status == 404 ? "Not found: " + path : "未登录或登录已过期";
            type = "text/plain";
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        ex.sendResponseHeaders(status, b.length);
        ex.getResponseBody().write(b);
        ex.close();
        System.out.println("[portal] " + ex.getRequestMethod() + " " + host + ex.getRequestURI() + " " + status);
    }

    // The robot's question comes URLEncoder-encoded (+ is a space); search keys come with only spaces and non-ASCII escaped.
    private static Map<String, String> query(String raw, boolean plusIsSpace) {
        Map<String, String> m = new HashMap<>();
        for (String kv : raw == null ? new String[0] : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                String v = kv.substring(i + 1);
                m.put(kv.substring(0, i), URLDecoder.decode(plusIsSpace ? v : v.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    private static String cookie(HttpExchange ex) {
        Matcher m = Pattern.compile("(?:^|;)\\s*Admin-Token=([^;]*)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Cookie")));
        return m.find() ? m.group(1) : null;
    }

    private JSONObject user(String token) {
        JSONObject u = token == null ? null : tokens.get(token);
        return u != null && System.currentTimeMillis() <= u.getLongValue("expire_time") ? u : null;
    }

    private String login(JSONObject req) {
        JSONObject acc = data.getJSONObject("accounts").getJSONObject(req.getString("account"));
        if (acc == null || !acc.getString("password").equals(req.getString("password"))) {
            return JSONObject.of("code", 1, "message", "帐号或密码错误").toJSONString();
        }
        long now = System.currentTimeMillis();
        String token = UUID.randomUUID().toString();
        JSONObject u = JSONObject.of("nickname", acc.getString("nickname"), "login_time", String.valueOf(now),
                "expire_time", String.valueOf(now + TOKEN_MS), "admin_token", token);
        tokens.put(token, u);
        return JSONObject.of("code", 0, "data", u).toJSONString();
    }

    private String robot(String question) {
        if (question.isEmpty()) {
            return JSONObject.of("code", 1, "message", "问题不能为空").toJSONString();
        }
        String lower = question.toLowerCase();
        String answer = list("robot").stream()
                .filter(r -> r.getJSONArray("keywords").stream().anyMatch(k -> lower.contains(k.toString().toLowerCase())))
                .map(r -> r.getString("answer")).collect(Collectors.joining("\n"));
        return JSONObject.of("code", 0, "data", JSONObject.of("content", answer.isEmpty()
                ? "抱歉，没有找到与“" + question + "”相关的答案，可以到开发者社区提问：https://community.example/" : answer)).toJSONString();
    }

    private String portalSearch(Map<String, String> q) {
        List<String> terms = terms(q.get("keyword"));
        List<JSONObject> hits = new ArrayList<>();
        for (JSONObject d : matches("documents", terms)) {
            hits.add(JSONObject.of("_id", d.getString("id"), "_index", d.getString("index"), "detail", JSONObject.of("group", d.getString("group")),
                    "_source", JSONObject.of("title", d.getString("title")), "highlight", JSONObject.of("content", List.of(mark(terms, d.getString("content"))))));
        }
        JSONObject found = JSONObject.of("hits", JSONObject.of("hits", page(hits, num(q, "pageNo"), num(q, "pageSize"))));
        return JSONObject.of("code", 0, "data", JSONObject.of("allCount", hits.size(), "searchlist", found)).toJSONString();
    }

    private String communitySearch(Map<String, String> q) {
        List<String> terms = terms(q.get("text"));
        List<JSONObject> items = new ArrayList<>();
        for (JSONObject a : matches("articles", terms)) {
            JSONObject hl = new JSONObject();
            for (String f : new String[]{"title", "content"}) {
                String s = a.getString(f), m = mark(terms, s);
                if (!m.equals(s)) {
                    hl.put(f, m);
                }
            }
            items.add(JSONObject.of("id", a.getString("id"), "title", a.getString("title"), "content", a.getString("content"), "highlight", hl));
        }
        int size = num(q, "pageSize");
        return JSONObject.of("totalPages", (items.size() + size - 1) / size, "totalElements", items.size(),
                "content", page(items, num(q, "page"), size)).toJSONString();
    }

    private String sdkPage(String rest) {
        JSONObject sdk = data.getJSONObject("sdk"), classes = sdk.getJSONObject("classes");
        int i = rest.indexOf('/');
        String v = i < 0 ? "" : rest.substring(0, i), p = rest.substring(i + 1);
        if (!sdk.getJSONArray("versions").contains(v)) {
            return null;
        }
        if (p.isEmpty() || p.equals("index.html")) {
            StringBuilder sb = new StringBuilder("<h1>SDK API " + v + "</h1><ul>");
            classes.forEach((name, c) -> sb.append("<li><a href=\"").append(path(name)).append("\">").append(name).append("</a> ")
                    .append(((JSONObject) c).getString("doc")).append("</li>"));
            sb.append("</ul><p>版本：");
            sdk.getJSONArray("versions").forEach(o -> sb.append(" <a href=\"../").append(o).append("/index.html\">").append(o).append("</a>"));
            return html("SDK API " + v, sb + "</p>");
        }
        for (String name : classes.keySet()) {
            if (path(name).equals(p)) {
                JSONObject c = classes.getJSONObject(name);
                String up = "../".repeat(p.split("/").length - 1), ext = c.getString("extends");
                StringBuilder sb = new StringBuilder("<p><a href=\"" + up + "index.html\">SDK API " + v + "</a></p><h1>" + name + "</h1>");
                if (ext != null) {
                    sb.append("<p>父类：").append(classes.containsKey(ext) ? "<a href=\"" + up + path(ext) + "\">" + ext + "</a>" : ext).append("</p>");
                }
                sb.append("<p>").append(c.getString("doc")).append("</p>");
                // anchors of javadoc 10+ (name(a,b)) and of older javadoc (name-a-b-)
                c.getJSONObject("members").forEach((sig, doc) -> sb.append("<a name=\"").append(sig).append("\"></a><a name=\"")
                        .append(sig.replace("[]", ":A").replaceAll("[(),]", "-")).append("\"></a><h3>").append(sig).append("</h3><p>").append(doc).append("</p>"));
                return html(name, sb.toString());
            }
        }
        return null;
    }

    // The plug-in's Javadoc path: package parts become folders, a nested class keeps its dot.
    private static String path(String qualifiedName) {
        String[] parts = qualifiedName.split("\\.");
        StringBuilder sb = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            sb.append(Character.isUpperCase(parts[i - 1].charAt(0)) ? '.' : '/').append(parts[i]);
        }
        return sb + ".html";
    }

    private static String html(String title, String body) {
        return "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
    }

    private List<JSONObject> list(String name) {
        return data.getJSONArray(name).toJavaList(JSONObject.class);
    }

    private JSONObject find(String name, String id) {
        return list(name).stream().filter(o -> id.equals(o.getString("id")) || id.equals(o.getString("group"))).findFirst().orElse(null);
    }

    private static List<String> terms(String key) {
        return Arrays.stream(key == null ? new String[0] : key.toLowerCase().split("\\s+")).filter(s -> !s.isEmpty()).toList();
    }

    // Entries whose title and content hold every term of the key.
    private List<JSONObject> matches(String name, List<String> terms) {
        return list(name).stream().filter(o -> {
            String s = (o.getString("title") + " " + o.getString("content")).toLowerCase();
            return terms.stream().allMatch(s::contains);
        }).toList();
    }

    private static String mark(List<String> terms, String s) {
        return terms.isEmpty() ? s : Pattern.compile(terms.stream().map(Pattern::quote).collect(Collectors.joining("|")),
                Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE).matcher(s).replaceAll("<em>$0</em>");
    }

    private static int num(Map<String, String> q, String name) {
        try {
            return Math.max(1, Integer.parseInt(q.get(name)));
        } catch (NumberFormatException e) {
            return name.endsWith("Size") ? 10 : 1;
        }
    }

    private static <T> List<T> page(List<T> all, int no, int size) {
        int from = (int) Math.min(all.size(), (long) (no - 1) * size);
        return all.subList(from, (int) Math.min(all.size(), (long) from + size));
    }
}
