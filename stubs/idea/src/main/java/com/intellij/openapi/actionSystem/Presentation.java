// Stand-in for IntelliJ IDEA's Presentation: text and enabled state of an action.
package com.intellij.openapi.actionSystem;

public class Presentation {
    private String text;
    private boolean enabled = true;

    public Presentation() {
    }

    public Presentation(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
