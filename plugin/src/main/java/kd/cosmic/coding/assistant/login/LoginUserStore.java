/*
 * Keeps the current developer-portal user in a static field backed by persisted config, and
 * notifies registered LoginListeners when a user is saved, first loaded from config, or cleared.
 * The user is stored as JSON under one key, and the last typed account name under another.
 */
package kd.cosmic.coding.assistant.login;

import java.util.ArrayList;
import java.util.List;

import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;

public class LoginUserStore
{
    private static final String userInfoKey = "login.user.info";
    private static final String lastLoginNameKey = "login.lastLoginName";

    private static List<LoginListener> loginListeners = new ArrayList<>();
    private static LoginUserInfo loginUserInfo;

    public static void addLoginListener(LoginListener l)
    {
        loginListeners.add(l);
    }

    /**
     * A listener that throws is skipped silently, so the remaining listeners still run.
     */
    private static void fireLogin(LoginUserInfo user)
    {
        for (LoginListener l : loginListeners)
        {
            try
            {
                l.onLogin(user);
            }
            catch (Exception e)
            {
            }
        }
    }

    private static void fireLogout(LoginUserInfo user)
    {
        for (LoginListener l : loginListeners)
        {
            try
            {
                l.onLogout(user);
            }
            catch (Exception e)
            {
            }
        }
    }

    public static String getLastLoginName()
    {
        return StoreUtil.getConfig(lastLoginNameKey);
    }

    public static void setLastLoginName(String name)
    {
        StoreUtil.setConfig(lastLoginNameKey, name);
    }

    /**
     * Returns the cached user. Otherwise it parses the stored JSON once, caches the result and
     * fires a login event, or returns null when nothing is stored.
     */
    public static LoginUserInfo loadLoginUserInfo()
    {
        if (loginUserInfo != null)
            return loginUserInfo;
        String s = StoreUtil.getConfig(userInfoKey);
        if (s != null)
        {
            loginUserInfo = LoginUserInfo.fromJsonString(s);
            fireLogin(loginUserInfo);
            return loginUserInfo;
        }
        return null;
    }

    public static void saveLoginUserInfo(LoginUserInfo user)
    {
        loginUserInfo = user;
        StoreUtil.setConfig(userInfoKey, user.toJsonString());
        fireLogin(loginUserInfo);
    }

    public static void clearLoginUserInfo()
    {
        // The old user is captured before clearing so that logout listeners receive it; it is null
        // when no user was cached.
        LoginUserInfo user = loginUserInfo;
        loginUserInfo = null;
        StoreUtil.setConfig(userInfoKey, null);
        fireLogout(user);
    }
}
