// Stand-in for IntelliJ IDEA's EmptyIcon: a blank icon of a given size.
package com.intellij.util.ui;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class EmptyIcon implements Icon {
    public static final Icon ICON_16 = create(16);
    private final int size;

    protected EmptyIcon(int size) {
        this.size = size;
    }

    public static EmptyIcon create(int size) {
        return new EmptyIcon(size);
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    public int getIconWidth() {
        return size;
    }

    public int getIconHeight() {
        return size;
    }
}
