// Stand-in for IntelliJ IDEA's MessageDialogBuilder: builds a yes/no question shown through Messages.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.JOptionPane;

public abstract class MessageDialogBuilder<T extends MessageDialogBuilder<T>> {
    protected final String title;
    protected final String message;

    protected MessageDialogBuilder(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public static YesNo yesNo(String title, String message) {
        return new YesNo(title, message);
    }

    public static final class YesNo extends MessageDialogBuilder<YesNo> {
        private YesNo(String title, String message) {
            super(title, message);
        }

        /**
         * The project is ignored here.
         */
        public boolean ask(Project project) {
            return Messages.show(null, message, title, JOptionPane.QUESTION_MESSAGE, null, "是", "否") == Messages.YES;
        }
    }
}
