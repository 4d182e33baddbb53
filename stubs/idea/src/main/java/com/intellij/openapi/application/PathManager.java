// Stand-in for IntelliJ IDEA's PathManager: the config folder (property idea.config.path).
package com.intellij.openapi.application;

public final class PathManager {
    public static String getConfigPath() {
        return System.getProperty("idea.config.path", System.getProperty("user.home") + "/.cosmic-idea/config");
    }
}
