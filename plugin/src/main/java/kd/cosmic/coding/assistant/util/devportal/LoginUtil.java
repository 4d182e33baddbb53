package kd.cosmic.coding.assistant.util.devportal;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.IOException;

import kd.cosmic.coding.assistant.util.http.HttpUtil;

public class LoginUtil {
    private static final String login_url = "https://devportal.example/api/login";

    /**
     * 登录开发者门户，门户拒绝时抛出其返回的消息
     */
    public static LoginUserInfo login(String account, String password) throws IOException {
        JSONObject req = new JSONObject();
        req.put("account", account);
        req.put("password", password);
        // 10 s timeout for the login request.
        JSONObject ret = JSON.parseObject(HttpUtil.postJson(login_url, req.toJSONString(), 10000));
        if (ret.getIntValue("code") != 0) {
            String msg = ret.getString("message");
            throw new IOException(msg == null || msg.isEmpty() ? "登录失败" : msg);
        }
        // The portal's data object is mapped field by field onto LoginUserInfo.
        return ret.getJSONObject("data").to(LoginUserInfo.class);
    }
}
