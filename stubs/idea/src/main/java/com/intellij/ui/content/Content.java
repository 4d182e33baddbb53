// Stand-in for IntelliJ IDEA's Content: one tab of a tool window (component, display name, focus target).
package com.intellij.ui.content;

import javax.swing.JComponent;

public interface Content {
    JComponent getComponent();

    String getDisplayName();

    void setPreferredFocusableComponent(JComponent component);

    JComponent getPreferredFocusableComponent();
}
