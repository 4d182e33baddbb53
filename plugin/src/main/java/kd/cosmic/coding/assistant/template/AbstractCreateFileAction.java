package kd.cosmic.coding.assistant.template;

import com.intellij.ide.IdeView;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a file in the directory chosen in the IDE view (project tree).
 */
public abstract class AbstractCreateFileAction extends AnAction {

    protected abstract void doCreate(Project project, PsiDirectory directory);

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        Project project = e.getProject();
        IdeView view = e.getData(LangDataKeys.IDE_VIEW);
        // Without a project, a view, or a directory from the view, nothing is created.
        PsiDirectory directory = project == null || view == null ? null : view.getOrChooseDirectory();
        if (directory != null) {
            doCreate(project, directory);
        }
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        IdeView view = e.getData(LangDataKeys.IDE_VIEW);
        // Enabled only with a project and at least one directory in the current view.
        e.getPresentation().setEnabled(e.getProject() != null && view != null && view.getDirectories().length > 0);
    }
}
