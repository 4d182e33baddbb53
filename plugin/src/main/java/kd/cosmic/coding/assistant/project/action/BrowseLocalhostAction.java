/*
 * Opens the project's local context URL from CosmicUtil in a browser through SwingThread.browse.
 * The action is enabled only when CosmicUtil recognises a Cosmic project.
 */
package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import java.net.URI;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

import org.jetbrains.annotations.NotNull;

public class BrowseLocalhostAction extends AnAction
{
    @Override
    public void actionPerformed(AnActionEvent e)
    {
        // URI.create throws if the returned text is not a valid URI.
        SwingThread.browse(URI.create(CosmicUtil.getLocalContextURL(e.getProject())));
    }

    @Override
    public void update(@NotNull AnActionEvent e)
    {
        Presentation presentation = e.getPresentation();
        presentation.setEnabled(CosmicUtil.isCosmicProject(e.getProject()));
    }
}
