// Stand-in for IntelliJ IDEA's progress Task: work run by ProgressManager, with callbacks on the Swing thread.
package com.intellij.openapi.progress;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;

public abstract class Task {
    protected final Project myProject;
    protected String myTitle;
    private final boolean myCanBeCancelled;

    protected Task(Project project, String title, boolean canBeCancelled) {
        myProject = project;
        myTitle = title;
        myCanBeCancelled = canBeCancelled;
    }

    public abstract void run(ProgressIndicator indicator);

    public void onSuccess() {
    }

    public void onCancel() {
    }

    public void onThrowable(Throwable error) {
        Logger.getInstance(Task.class).error(error);
    }

    public void onFinished() {
    }

    public String getTitle() {
        return myTitle;
    }

    public boolean isCancellable() {
        return myCanBeCancelled;
    }

    public boolean isModal() {
        return false;
    }

    public abstract static class Backgroundable extends Task {
        public Backgroundable(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }
    }

    public abstract static class Modal extends Task {
        public Modal(Project project, String title, boolean canBeCancelled) {
            super(project, title, canBeCancelled);
        }

        @Override
        public boolean isModal() {
            return true;
        }
    }
}
