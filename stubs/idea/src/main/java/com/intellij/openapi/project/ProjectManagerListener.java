// Stand-in for IntelliJ IDEA's ProjectManagerListener: told when a project opens and closes.
package com.intellij.openapi.project;

public interface ProjectManagerListener {
    default void projectOpened(Project project) {
    }

    default void projectClosing(Project project) {
    }

    default void projectClosed(Project project) {
    }
}
