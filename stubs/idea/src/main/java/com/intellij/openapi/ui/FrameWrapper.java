// Stand-in for IntelliJ IDEA's FrameWrapper: holds a JFrame showing one component; closing the frame disposes it.
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

public class FrameWrapper implements Disposable {
    private final String title;
    private final JComponent component;
    private JFrame frame;
    private boolean disposed;

    /**
     * project, dimensionKey and isDialog are ignored: always a plain JFrame, its size never
     * remembered.
     */
    public FrameWrapper(Project project, String dimensionKey, boolean isDialog, String title, JComponent component) {
        this.title = title;
        this.component = component;
    }

    public Window getFrame() {
        if (frame == null) {
            frame = new JFrame(title);
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.getContentPane().add(component);
            frame.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    close();
                }
            });
        }
        return frame;
    }

    public void show() {
        Window f = getFrame();
        f.pack();
        f.setLocationRelativeTo(null);
        f.setVisible(true);
    }

    public void close() {
        dispose();
    }

    public void dispose() {
        if (!disposed) {
            disposed = true;
            if (frame != null) {
                frame.dispose();
            }
        }
    }
}
