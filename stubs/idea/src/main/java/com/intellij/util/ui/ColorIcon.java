// Stand-in for IntelliJ IDEA's ColorIcon: a square of one colour.
package com.intellij.util.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

public class ColorIcon extends EmptyIcon {
    private final Color color;

    public ColorIcon(int size, Color color) {
        super(size);
        this.color = color;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        g.setColor(color);
        g.fillRect(x + 2, y + 2, getIconWidth() - 4, getIconHeight() - 4);
    }
}
