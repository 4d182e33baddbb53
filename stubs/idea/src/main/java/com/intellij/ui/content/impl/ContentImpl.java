// Stand-in for IntelliJ IDEA's ContentImpl: holds a tab's component, display name and focus target.
package com.intellij.ui.content.impl;

import com.intellij.ui.content.Content;

import javax.swing.JComponent;

public class ContentImpl implements Content {
    private final JComponent component;
    private final String displayName;
    private JComponent focusable;

    public ContentImpl(JComponent component, String displayName) {
        this.component = component;
        this.displayName = displayName;
    }

    public JComponent getComponent() {
        return component;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPreferredFocusableComponent(JComponent component) {
        focusable = component;
    }

    public JComponent getPreferredFocusableComponent() {
        return focusable;
    }
}
