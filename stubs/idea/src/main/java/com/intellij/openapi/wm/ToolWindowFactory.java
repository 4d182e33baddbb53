// Stand-in for IntelliJ IDEA's ToolWindowFactory: fills a registered tool window for a project.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

public interface ToolWindowFactory {
    void createToolWindowContent(Project project, ToolWindow toolWindow);

    default boolean isApplicable(Project project) {
        return true;
    }

    default boolean shouldBeAvailable(Project project) {
        return true;
    }
}
