// Stand-in for IntelliJ IDEA's DialogWrapper: a modal JDialog with the center panel and, unless createSouthPanel()
// returns null, OK/Cancel buttons. The window is made on first getWindow()/show(), not in the constructor.
package com.intellij.openapi.ui;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

public abstract class DialogWrapper {
    public static final int OK_EXIT_CODE = 0;
    public static final int CANCEL_EXIT_CODE = 1;

    private final JPanel contentPanel = new JPanel(new BorderLayout());
    private final Action okAction = new AbstractAction("确定") {
        public void actionPerformed(ActionEvent e) {
            doOKAction();
        }
    };
    private final Action cancelAction = new AbstractAction("取消") {
        public void actionPerformed(ActionEvent e) {
            doCancelAction();
        }
    };
    private JButton okButton;
    private JDialog dialog;
    private String title = "";
    private int exitCode = CANCEL_EXIT_CODE;

    /**
     * canBeParent is ignored; the owner is always the window active when getWindow() first runs.
     */
    protected DialogWrapper(boolean canBeParent) {
    }

    protected abstract JComponent createCenterPanel();

    protected JComponent createSouthPanel() {
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        south.add(okButton = new JButton(okAction));
        south.add(new JButton(cancelAction));
        return south;
    }

    protected void init() {
        JComponent center = createCenterPanel();
        if (center != null) {
            contentPanel.add(center, BorderLayout.CENTER);
        }
        JComponent south = createSouthPanel();
        if (south != null) {
            contentPanel.add(south, BorderLayout.SOUTH);
        }
    }

    public JComponent getPreferredFocusedComponent() {
        return null;
    }

    public void setTitle(String title) {
        this.title = title;
        if (dialog != null) {
            dialog.setTitle(title);
        }
    }

    public JComponent getContentPanel() {
        return contentPanel;
    }

    public Window getWindow() {
        if (dialog == null) {
            Window owner = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
            JDialog d = dialog = new JDialog(owner, title, Dialog.ModalityType.APPLICATION_MODAL);
            d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            d.setContentPane(contentPanel);
            d.getRootPane().setDefaultButton(okButton);
            d.getRootPane().registerKeyboardAction(e -> doCancelAction(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                    JComponent.WHEN_IN_FOCUSED_WINDOW);
            d.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    doCancelAction();
                }

                @Override
                public void windowOpened(WindowEvent e) {
                    JComponent c = getPreferredFocusedComponent();
                    if (c != null) {
                        c.requestFocusInWindow();
                    }
                }
            });
        }
        return dialog;
    }

    public void show() {
        Window w = getWindow();
        w.pack();
        w.setLocationRelativeTo(w.getOwner());
        w.setVisible(true);
    }

    public boolean showAndGet() {
        show();
        return isOK();
    }

    public boolean isOK() {
        return exitCode == OK_EXIT_CODE;
    }

    protected final void setOKActionEnabled(boolean enabled) {
        okAction.setEnabled(enabled);
    }

    protected void doOKAction() {
        if (okAction.isEnabled()) {
            close(OK_EXIT_CODE);
        }
    }

    public void doCancelAction() {
        close(CANCEL_EXIT_CODE);
    }

    public final void close(int exitCode) {
        close(exitCode, exitCode != CANCEL_EXIT_CODE);
    }

    /**
     * isOk is ignored here; isOK() depends only on exitCode being OK_EXIT_CODE.
     */
    public final void close(int exitCode, boolean isOk) {
        this.exitCode = exitCode;
        disposeIfNeeded();
    }

    public final void disposeIfNeeded() {
        if (dialog != null) {
            dialog.dispose();
        }
    }
}
