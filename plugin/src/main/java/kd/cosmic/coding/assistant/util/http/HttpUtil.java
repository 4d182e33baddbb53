package kd.cosmic.coding.assistant.util.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import kd.cosmic.coding.assistant.setting.AppSettingsState;

public class HttpUtil {

    public static String get(String url, int timeout) throws IOException {
        return request("GET", url, null, null, timeout);
    }

    public static String get(String url, Map<String, String> headers, int timeout) throws IOException {
        return request("GET", url, headers, null, timeout);
    }

    public static String postJson(String url, String json, int timeout) throws IOException {
        // The charset named in Content-Type is the same one request uses to encode the body, so
        // the header and the bytes always agree.
        return request("POST", url, Map.of("Content-Type", "application/json; charset=" + AppSettingsState.getInstance().httpCharset), json, timeout);
    }

    private static String request(String method, String url, Map<String, String> headers, String body, int timeout) throws IOException {
        // The configured charset encodes the request body and decodes the response. An unknown
        // name makes Charset.forName throw.
        Charset charset = Charset.forName(AppSettingsState.getInstance().httpCharset);
        // 关键字可能含中文或空格：按UTF-8转义这些字符，其余（含已转义的%XX）保持不变
        StringBuilder sb = new StringBuilder(url.length());
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            // For example, "a b" becomes "a%20b", and each of the three UTF-8 bytes of a Chinese
            // character becomes its own %XX. '%' itself is never escaped.
            sb.append(c <= ' ' || c >= 0x7f ? String.format("%%%02X", c) : String.valueOf((char) c));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(sb.toString()).openConnection();
        try {
            conn.setRequestMethod(method);
            // The same value, in milliseconds, limits both connecting and each read.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            if (headers != null) {
                headers.forEach(conn::setRequestProperty);
            }
            if (body != null) {
                // The body must be written before getResponseCode, which sends the request and
                // waits for the reply.
                conn.setDoOutput(true);
                try (OutputStream os = conn.getOutputStream()) {
                    os.write(body.getBytes(charset));
                }
            }
            int code = conn.getResponseCode();
            if (code < 200 || code > 299) {
                // The message shows the url as passed in, before escaping. The error body is not
                // read.
                throw new IOException("HTTP " + code + ": " + url);
            }
            try (InputStream is = conn.getInputStream()) {
                return new String(is.readAllBytes(), charset);
            }
        } finally {
            conn.disconnect();
        }
    }
}
