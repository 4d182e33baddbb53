// Stand-in for IntelliJ IDEA's FormBuilder: lays rows out on a GridBagLayout panel, labels in the left column and
// components (stretched across) in the right one.
package com.intellij.util.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;

public class FormBuilder {
    private static final int GAP = 4;
    private final JPanel panel = new JPanel(new GridBagLayout());
    private int row;

    public static FormBuilder createFormBuilder() {
        return new FormBuilder();
    }

    public FormBuilder addLabeledComponent(JComponent label, JComponent component, int topInset, boolean labelOnTop) {
        if (label != null) {
            add(label, 0, labelOnTop ? 2 : 1, topInset, GridBagConstraints.NONE, 0);
            if (labelOnTop) {
                row++;
                topInset = GAP;
            }
        }
        boolean right = label != null && !labelOnTop;
        add(component, right ? 1 : 0, right ? 1 : 2, topInset, GridBagConstraints.HORIZONTAL, 0);
        row++;
        return this;
    }

    public FormBuilder addComponent(JComponent component, int topInset) {
        return addLabeledComponent(null, component, topInset, false);
    }

    public FormBuilder addComponent(JComponent component) {
        return addComponent(component, GAP);
    }

    public FormBuilder addComponentToRightColumn(JComponent component) {
        add(component, 1, 1, GAP, GridBagConstraints.NONE, 0);
        row++;
        return this;
    }

    public FormBuilder addSeparator() {
        return addComponent(new JSeparator(), GAP);
    }

    public FormBuilder addComponentFillVertically(JComponent component, int topInset) {
        add(component, 0, 2, topInset, GridBagConstraints.BOTH, 1);
        row++;
        return this;
    }

    public JPanel getPanel() {
        return panel;
    }

    private void add(JComponent c, int x, int width, int top, int fill, double weighty) {
        GridBagConstraints gc = new GridBagConstraints();
        gc.gridx = x;
        gc.gridy = row;
        gc.gridwidth = width;
        gc.fill = fill;
        gc.weightx = fill == GridBagConstraints.NONE ? 0 : 1;
        gc.weighty = weighty;
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(top, 0, 0, c instanceof JLabel && x == 0 && width == 1 ? 10 : 0);
        panel.add(c, gc);
    }
}
