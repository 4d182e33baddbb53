// Stand-in for IntelliJ IDEA's Notification: a balloon message, shown here in the IDE event log.
package com.intellij.notification;

import com.intellij.openapi.application.IdeEventLog;
import com.intellij.openapi.project.Project;

public class Notification {
    private final String title;
    private final String content;
    private final NotificationType type;

    /**
     * groupId is dropped here; IntelliJ's Notification keeps it.
     */
    public Notification(String groupId, String title, String content, NotificationType type) {
        this.title = title;
        this.content = content;
        this.type = type;
    }

    public void notify(Project project) {
        IdeEventLog.add("notification", type + " " + title + ": " + content);
    }
}
