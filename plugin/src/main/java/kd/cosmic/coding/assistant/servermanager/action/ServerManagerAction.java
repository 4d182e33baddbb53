/*
 * An IDE action that opens the server manager window for the current project, or focuses it if it
 * is already open.
 */
package kd.cosmic.coding.assistant.servermanager.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import org.jetbrains.annotations.NotNull;

public class ServerManagerAction extends AnAction {

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        ServerManagerFrame.showFrame(e.getProject());
    }
}
