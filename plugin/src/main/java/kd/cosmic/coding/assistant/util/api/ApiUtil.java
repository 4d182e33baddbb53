package kd.cosmic.coding.assistant.util.api;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;
import kd.cosmic.coding.assistant.util.http.HttpUtil;

public class ApiUtil {
    private static final String robot_url = "https://devportal.example/api/robot/ask?question=";

    /**
     * 机器人问答，返回门户的应答（回答在data.content）
     */
    public static JSONObject searchAskRobot(String key) throws IOException {
        // The key is URL-encoded as UTF-8, with a 30 s timeout. A non-zero code becomes an
        // IOException carrying the portal's message, which may be null.
        JSONObject json = JSON.parseObject(HttpUtil.get(robot_url + URLEncoder.encode(key, StandardCharsets.UTF_8), 30000));
        if (json.getIntValue("code") != 0) {
            throw new IOException(json.getString("message"));
        }
        return json;
    }

    /**
     * 已登录且未过期时，在url上附带登录令牌（token参数），否则原样返回
     */
    public static String getAuthedURL(String url) {
        LoginUserInfo user = LoginUserStore.loadLoginUserInfo();
        if (user == null || user.isExpired()) {
            return url;
        }
        // Uses '?' when the url has no query yet, otherwise '&'. For example, "a/b" becomes
        // "a/b?token=…" and "a/b?x=1" becomes "a/b?x=1&token=…".
        return url + (url.indexOf('?') == -1 ? "?" : "&") + "token=" + URLEncoder.encode(user.admin_token, StandardCharsets.UTF_8);
    }
}
