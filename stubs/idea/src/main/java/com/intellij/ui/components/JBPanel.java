// Stand-in for IntelliJ IDEA's JBPanel: a plain JPanel.
package com.intellij.ui.components;

import java.awt.LayoutManager;

import javax.swing.JPanel;

public class JBPanel<T extends JBPanel> extends JPanel {
    public JBPanel() {
    }

    public JBPanel(LayoutManager layout) {
        super(layout);
    }
}
