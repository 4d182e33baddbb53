// Stand-in for IntelliJ IDEA's NotificationGroup: creates notifications of one group.
package com.intellij.notification;

public final class NotificationGroup {
    private final String displayId;

    NotificationGroup(String displayId) {
        this.displayId = displayId;
    }

    public Notification createNotification(String title, String content, NotificationType type) {
        return new Notification(displayId, title, content, type);
    }
}
