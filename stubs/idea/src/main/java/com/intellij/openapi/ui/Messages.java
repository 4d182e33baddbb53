// Stand-in for IntelliJ IDEA's Messages: message and question dialogs with JOptionPane, shown on the Swing thread,
// returning the platform's codes (OK/YES 0, NO 1, CANCEL 2). A TestDialog set in TestDialogManager answers instead.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;

import javax.swing.Icon;
import javax.swing.JOptionPane;

public class Messages {
    public static final int OK = 0;
    public static final int YES = 0;
    public static final int NO = 1;
    public static final int CANCEL = 2;

    public static void showInfoMessage(String message, String title) {
        showInfoMessage(null, message, title);
    }

    public static void showInfoMessage(Component component, String message, String title) {
        show(component, message, title, JOptionPane.INFORMATION_MESSAGE, null);
    }

    public static void showErrorDialog(String message, String title) {
        showErrorDialog(null, message, title);
    }

    public static void showErrorDialog(Component component, String message, String title) {
        show(component, message, title, JOptionPane.ERROR_MESSAGE, null);
    }

    public static void showWarningDialog(String message, String title) {
        show(null, message, title, JOptionPane.WARNING_MESSAGE, null);
    }

    public static int showOkCancelDialog(String message, String title, String okText, String cancelText, Icon icon) {
        return show(null, message, title, JOptionPane.QUESTION_MESSAGE, icon, okText, cancelText) == OK ? OK : CANCEL;
    }

    public static int showYesNoDialog(String message, String title, Icon icon) {
        return showYesNoDialog(null, message, title, icon);
    }

    public static int showYesNoDialog(Component parent, String message, String title, Icon icon) {
        return show(parent, message, title, JOptionPane.QUESTION_MESSAGE, icon, "是", "否") == YES ? YES : NO;
    }

    /** Shows the dialog (options: button texts, none for a plain message) and returns the chosen index. */
    static int show(Component parent, String message, String title, int type, Icon icon, String... options) {
        TestDialog test = TestDialogManager.getTestDialog();
        if (test != null) {
            return test.show(message);
        }
        if (!EventQueue.isDispatchThread()) {
            int[] ret = {-1};
            try {
                EventQueue.invokeAndWait(() -> ret[0] = show(parent, message, title, type, icon, options));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return ret[0];
        }
        Component owner = parent != null ? parent : KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
        if (options.length == 0) {
            JOptionPane.showMessageDialog(owner, message, title, type, icon);
            return OK;
        }
        return JOptionPane.showOptionDialog(owner, message, title, JOptionPane.DEFAULT_OPTION, type, icon, options, options[0]);
    }
}
