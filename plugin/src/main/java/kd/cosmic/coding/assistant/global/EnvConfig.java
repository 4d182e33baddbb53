/*
 * Holds environment flags: a desktop flag that is fixed to false, and a network mode that is
 * derived from the configured SDK documentation URL prefix.
 */
package kd.cosmic.coding.assistant.global;

import kd.cosmic.coding.assistant.setting.AppSettingsState;

public class EnvConfig {

    public final static boolean kingdeeDevDesktop = false;

    public static boolean useLocalNetwork() {
        return !AppSettingsState.getInstance().sdkDocApiUrlPrefix.contains("dev.vendor.example");
    }

}
