package kd.cosmic.coding.assistant.util.devportal;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.annotation.JSONField;

/**
 * 开发者门户登录信息，时间为毫秒时间戳字符串
 */
public class LoginUserInfo {
    public String nickname;
    public String login_time;
    public String expire_time;
    public String admin_token;

    /**
     * serialize=false keeps this derived flag out of toJsonString, so the stored JSON holds only
     * the four fields.
     */
    @JSONField(serialize = false)
    public boolean isExpired() {
        try {
            return System.currentTimeMillis() > Long.parseLong(expire_time);
        } catch (NumberFormatException e) {
            return true;
        }
    }

    public static LoginUserInfo fromJsonString(String json) {
        return JSON.parseObject(json, LoginUserInfo.class);
    }

    public String toJsonString() {
        return JSON.toJSONString(this);
    }
}
