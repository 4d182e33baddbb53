// Stand-in for IntelliJ IDEA's JBPopup: a popup window that can be shown and closed.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

import java.awt.Component;
import java.awt.event.InputEvent;

public interface JBPopup {
    void showUnderneathOf(Component component);

    void showCenteredInCurrentWindow(Project project);

    void closeOk(InputEvent e);

    void cancel();
}
