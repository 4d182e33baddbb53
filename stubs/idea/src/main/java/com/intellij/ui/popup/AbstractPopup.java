// Stand-in for IntelliJ IDEA's AbstractPopup: shows a component in an undecorated window that closes on Escape
// or when another window is activated. The window is made only when shown.
package com.intellij.ui.popup;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

public class AbstractPopup implements JBPopup {
    private final JComponent content;
    private final JComponent focus;
    private final String title;
    private JDialog window;

    public AbstractPopup(JComponent content, JComponent focus, String title) {
        this.content = content;
        this.focus = focus;
        this.title = title;
    }

    public void showUnderneathOf(Component component) {
        Point p = component.getLocationOnScreen();
        show(SwingUtilities.getWindowAncestor(component), new Point(p.x, p.y + component.getHeight()));
    }

    public void showCenteredInCurrentWindow(Project project) {
        show(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), null);
    }

    /**
     * Closes exactly like cancel in this stub, whereas IntelliJ IDEA's popup reports this close to
     * its listeners as OK.
     */
    public void closeOk(InputEvent e) {
        cancel();
    }

    public void cancel() {
        if (window != null) {
            window.dispose();
            window = null;
        }
    }

    private void show(Window owner, Point at) {
        cancel();
        JDialog w = window = new JDialog(owner);
        w.setUndecorated(true);
        JPanel root = new JPanel(new BorderLayout());
        root.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        if (title != null && !title.isEmpty()) {
            JLabel header = new JLabel(title);
            header.setBorder(BorderFactory.createEmptyBorder(3, 6, 3, 6));
            root.add(header, BorderLayout.NORTH);
        }
        root.add(content, BorderLayout.CENTER);
        root.registerKeyboardAction(e -> cancel(), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        w.setContentPane(root);
        w.addWindowListener(new WindowAdapter() {
            @Override
            public void windowDeactivated(WindowEvent e) {
                if (window == w) {
                    cancel();
                }
            }
        });
        w.pack();
        if (at != null) {
            w.setLocation(at);
        } else {
            w.setLocationRelativeTo(owner);
        }
        w.setVisible(true);
        if (focus != null) {
            focus.requestFocusInWindow();
        }
    }
}
