// Stand-in for IntelliJ IDEA's Configurable: a settings page (form, modified check, apply, reset).
package com.intellij.openapi.options;

import javax.swing.JComponent;

public interface Configurable {
    String getDisplayName();

    JComponent createComponent();

    boolean isModified();

    void apply() throws ConfigurationException;

    default void reset() {
    }

    default void disposeUIResources() {
    }

    default JComponent getPreferredFocusedComponent() {
        return null;
    }
}
