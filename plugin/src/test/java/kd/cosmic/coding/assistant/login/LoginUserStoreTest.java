package kd.cosmic.coding.assistant.login;

import java.util.ArrayList;
import java.util.List;

import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

class LoginUserStoreTest {

    @Test
    void storedLoginIsRestoredOnceAndListenersHearEachChange() {
        // Stored login state from earlier tests is cleared so the restore below starts from
        // nothing.
        LoginUserStore.clearLoginUserInfo();
        List<String> heard = new ArrayList<>();
        // a failing listener does not keep the event from the next one
        LoginUserStore.addLoginListener(new LoginListener() {
            @Override
            public void onLogin(LoginUserInfo user) {
                throw new IllegalStateException();
            }
        });
        LoginUserStore.addLoginListener(new LoginListener() {
            @Override
            public void onLogin(LoginUserInfo user) {
                heard.add("in " + user.nickname);
            }

            @Override
            public void onLogout(LoginUserInfo user) {
                heard.add("out " + (user == null ? null : user.nickname));
            }
        });
        // The login expires a minute from now, so it is still valid when loaded.
        LoginUserInfo stored = user("张三", 60_000);
        // as a former IDE session left it
        StoreUtil.setConfig("login.user.info", stored.toJsonString());
        LoginUserInfo restored = LoginUserStore.loadLoginUserInfo();
        assertEquals(List.of("张三", stored.login_time, stored.expire_time, "t-张三"), List.of(restored.nickname, restored.login_time, restored.expire_time, restored.admin_token));
        // A second load returns the same instance and fires no second onLogin, since heard still
        // has one entry.
        assertSame(restored, LoginUserStore.loadLoginUserInfo());
        assertEquals(List.of("in 张三"), heard);

        LoginUserStore.saveLoginUserInfo(user("李四", 60_000));
        assertEquals("李四", LoginUserInfo.fromJsonString(StoreUtil.getConfig("login.user.info")).nickname);
        LoginUserStore.clearLoginUserInfo();
        // A second clear still reaches onLogout, with a null user, which is why "out null" is
        // expected.
        LoginUserStore.clearLoginUserInfo();
        assertEquals(List.of("in 张三", "in 李四", "out 李四", "out null"), heard);
        assertNull(StoreUtil.getConfig("login.user.info"));
        // Clearing removes the stored config as well, so nothing is restored afterwards.
        assertNull(LoginUserStore.loadLoginUserInfo());
    }

    @Test
    void loginExpiresAtItsExpiryTime() {
        assertFalse(user("a", 60_000).isExpired());
        assertTrue(user("a", -1).isExpired());
        LoginUserInfo bad = user("a", 0);
        // An empty or null expiry time counts as expired, just like a time already past.
        bad.expire_time = "";
        assertTrue(bad.isExpired());
        bad.expire_time = null;
        assertTrue(bad.isExpired());
    }

    private static LoginUserInfo user(String nickname, long expiresInMs) {
        LoginUserInfo u = new LoginUserInfo();
        long now = System.currentTimeMillis();
        u.nickname = nickname;
        // Times are stored as epoch milliseconds in string form.
        u.login_time = String.valueOf(now);
        u.expire_time = String.valueOf(now + expiresInMs);
        u.admin_token = "t-" + nickname;
        return u;
    }
}
