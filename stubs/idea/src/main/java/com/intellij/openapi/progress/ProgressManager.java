// Stand-in for IntelliJ IDEA's ProgressManager: runs a Task on a worker thread (a progress dialog for Task.Modal).
package com.intellij.openapi.progress;

import com.intellij.openapi.application.IdeEventLog;
import com.intellij.openapi.progress.util.ProgressIndicatorBase;
import com.intellij.util.concurrency.AppExecutorUtil;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.WindowConstants;

public abstract class ProgressManager {
    private static final ProgressManager INSTANCE = new ProgressManager() {
    };

    public static ProgressManager getInstance() {
        return INSTANCE;
    }

    public void run(Task task) {
        ProgressIndicatorBase pi = new ProgressIndicatorBase();
        JDialog dialog = task.isModal() && !GraphicsEnvironment.isHeadless() ? createDialog(task, pi) : null;
        if (dialog == null) {
            IdeEventLog.add("progress", task.getTitle());
        }
        if (dialog != null && !SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        }
        AppExecutorUtil.getAppExecutorService().execute(() -> {
            Throwable error = null;
            try {
                task.run(pi);
            } catch (Throwable t) {
                error = t;
            }
            Throwable e = error;
            SwingUtilities.invokeLater(() -> {
                if (dialog != null) {
                    dialog.dispose();
                }
                finish(task, pi, e, dialog == null);
            });
        });
        if (dialog != null && SwingUtilities.isEventDispatchThread()) {
            dialog.setVisible(true); // blocks until the worker disposes it, like the platform's modal progress
        }
    }

    private static void finish(Task task, ProgressIndicator pi, Throwable error, boolean report) {
        String result;
        try {
            if (error instanceof ProcessCanceledException || pi.isCanceled()) {
                result = "cancelled";
                task.onCancel();
            } else if (error != null) {
                result = "failed: " + error;
                task.onThrowable(error);
            } else {
                result = "done";
                task.onSuccess();
            }
        } finally {
            task.onFinished();
        }
        if (report) {
            IdeEventLog.add("progress", task.getTitle() + " - " + result);
        }
    }

    private static JDialog createDialog(Task task, ProgressIndicatorBase pi) {
        JDialog dialog = new JDialog((Frame) null, task.getTitle(), true);
        dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        JLabel text = new JLabel(" ");
        JLabel text2 = new JLabel(" ");
        JProgressBar bar = new JProgressBar(0, 1000);
        JPanel panel = new JPanel(new BorderLayout(0, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(text, BorderLayout.NORTH);
        panel.add(bar, BorderLayout.CENTER);
        panel.add(text2, BorderLayout.SOUTH);
        dialog.add(panel, BorderLayout.CENTER);
        if (task.isCancellable()) {
            JButton cancel = new JButton("取消");
            cancel.addActionListener(e -> {
                pi.cancel();
                cancel.setEnabled(false);
            });
            JPanel south = new JPanel();
            south.add(cancel);
            dialog.add(south, BorderLayout.SOUTH);
        }
        Timer timer = new Timer(100, e -> {
            text.setText(" " + (pi.getText() == null ? "" : pi.getText()));
            text2.setText(" " + (pi.getText2() == null ? "" : pi.getText2()));
            bar.setIndeterminate(pi.isIndeterminate());
            bar.setValue((int) (pi.getFraction() * 1000));
        });
        timer.start();
        dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosed(WindowEvent e) {
                timer.stop();
            }
        });
        dialog.setSize(460, 160);
        dialog.setLocationRelativeTo(null);
        return dialog;
    }
}
