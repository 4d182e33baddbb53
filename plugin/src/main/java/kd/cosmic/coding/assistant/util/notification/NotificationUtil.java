package kd.cosmic.coding.assistant.util.notification;

import com.intellij.notification.NotificationGroupManager;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.project.Project;

public class NotificationUtil {
    /**
     * 与plugin.xml中注册的notificationGroup id一致
     */
    public static final String GROUP_ID = "Cosmic Notification Group";

    public static void showNotification(Project project, String title, String content, NotificationType type) {
        NotificationGroupManager.getInstance().getNotificationGroup(GROUP_ID)
                .createNotification(title, content, type)
                .notify(project);
    }
}
