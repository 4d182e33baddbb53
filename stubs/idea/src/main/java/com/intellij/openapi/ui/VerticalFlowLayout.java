// Stand-in for IntelliJ IDEA's VerticalFlowLayout: stacks the visible children top-down, each as wide as the
// container (less the gaps), with vGap between them.
package com.intellij.openapi.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;

public class VerticalFlowLayout extends FlowLayout {
    private final int hGap;
    private final int vGap;

    public VerticalFlowLayout() {
        this(5, 5);
    }

    /**
     * alignment is ignored; children always stack from the top at full width, unlike IntelliJ
     * IDEA's, which places them by it.
     */
    public VerticalFlowLayout(int alignment) {
        this(5, 5);
    }

    public VerticalFlowLayout(int hGap, int vGap) {
        this.hGap = hGap;
        this.vGap = vGap;
    }

    @Override
    public void layoutContainer(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right - 2 * hGap;
        int y = in.top + vGap;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                int h = c.getPreferredSize().height;
                c.setBounds(in.left + hGap, y, width, h);
                y += h + vGap;
            }
        }
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return size(parent, true);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return size(parent, false);
    }

    private Dimension size(Container parent, boolean preferred) {
        Dimension d = new Dimension(0, vGap);
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                Dimension s = preferred ? c.getPreferredSize() : c.getMinimumSize();
                d.width = Math.max(d.width, s.width);
                d.height += s.height + vGap;
            }
        }
        Insets in = parent.getInsets();
        return new Dimension(d.width + 2 * hGap + in.left + in.right, d.height + in.top + in.bottom);
    }
}
