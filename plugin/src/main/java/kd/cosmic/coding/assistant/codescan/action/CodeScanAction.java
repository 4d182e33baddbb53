package kd.cosmic.coding.assistant.codescan.action;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;

import org.jetbrains.annotations.NotNull;

/**
 * Action is always disabled by update, and actionPerformed does nothing, so the action never runs.
 */
public class CodeScanAction extends AnAction
{

    @Override
    public void actionPerformed(@NotNull AnActionEvent e)
    {
    }

    @Override
    public void update(@NotNull AnActionEvent e)
    {
        Presentation presentation = e.getPresentation();
        presentation.setEnabled(false);
    }

}
