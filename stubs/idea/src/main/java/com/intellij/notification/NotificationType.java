// Stand-in for IntelliJ IDEA's NotificationType: severity of a notification.
package com.intellij.notification;

public enum NotificationType {
    INFORMATION, WARNING, ERROR
}
