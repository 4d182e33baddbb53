// Stand-in for IntelliJ IDEA's JBTabbedPane: a plain JTabbedPane.
package com.intellij.ui.components;

import javax.swing.JTabbedPane;

public class JBTabbedPane extends JTabbedPane {
    public JBTabbedPane(int tabPlacement) {
        super(tabPlacement);
    }
}
