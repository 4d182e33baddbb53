/*
 * Opens UpdateEnvDialog to confirm the MC server URL, then asks MCClient whether the project's
 * environment has an update. If it does, ProjectInitializer.updateEnv is started; if not, an
 * informational message ends the action. A failure reported by the callback is shown as a message.
 * The action is enabled only for Cosmic projects.
 */
package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;

import java.io.IOException;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.project.init.ProjectInitializer;
import kd.cosmic.coding.assistant.project.init.mc.MCClient;
import kd.cosmic.coding.assistant.util.ExceptionUtil;
import kd.cosmic.coding.assistant.util.callback.CallbackWithMessage;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

import org.jetbrains.annotations.NotNull;

public class UpdateEnvAction extends AnAction
{

    @Override
    public void actionPerformed(AnActionEvent e)
    {
        Project project = e.getProject();
        UpdateEnvDialog dlg = new UpdateEnvDialog(project);
        dlg.show();
        // Cancelling does nothing further. The OK path has already saved the URL in the dialog's
        // doOKAction, so hasUpdate sees the new server.
        if (dlg.isOK())
        {
            try
            {
                if (!MCClient.hasUpdate(project))
                {
                    Messages.showInfoMessage("当前已是最新环境，无需更新。", "更新环境");
                    return;
                }
            }
            catch (IOException ex)
            {
                Messages.showErrorDialog(ExceptionUtil.getException(ex, project), "更新环境");
            }
            ProjectInitializer.updateEnv(project, new CallbackWithMessage<Boolean>()
            {
                @Override
                public void callback(Boolean b, String msg)
                {
                    // Only failures are reported. The message is posted with invokeLater so it
                    // opens on the Swing event thread, whichever thread the callback runs on.
                    if (!b)
                        SwingThread.invokeLater(() -> Messages.showInfoMessage("更新失败: " + msg, "更新环境"));
                }
            }, false);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e)
    {
        Presentation presentation = e.getPresentation();
        presentation.setEnabled(CosmicUtil.isCosmicProject(e.getProject()));
    }
}
