// Stand-in for IntelliJ IDEA's ConfigurationException: settings or wizard input that cannot be accepted.
package com.intellij.openapi.options;

public class ConfigurationException extends Exception {
    public ConfigurationException(String message) {
        super(message);
    }
}
