// Stand-in for IntelliJ IDEA's AnActionEvent: the presentation and data context of one action invocation.
package com.intellij.openapi.actionSystem;

import com.intellij.openapi.project.Project;

public class AnActionEvent {
    private final Presentation presentation;
    private final DataContext dataContext;

    public AnActionEvent(Presentation presentation, DataContext dataContext) {
        this.presentation = presentation;
        this.dataContext = dataContext;
    }

    public Project getProject() {
        return getData(CommonDataKeys.PROJECT);
    }

    public Presentation getPresentation() {
        return presentation;
    }

    public DataContext getDataContext() {
        return dataContext;
    }

    public <T> T getData(DataKey<T> key) {
        return key.getData(dataContext);
    }
}
