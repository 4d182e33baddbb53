/*
 * Login and logout callbacks that do nothing by default, so implementers override only what they
 * need.
 */
package kd.cosmic.coding.assistant.login;

import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;

public interface LoginListener
{

    default void onLogin(LoginUserInfo user)
    {
    }

    default void onLogout(LoginUserInfo user)
    {
    }
}
