// Stand-in for IntelliJ IDEA's JBColor: a Color with a dark-theme variant; the stand-in always uses the light theme.
package com.intellij.ui;

import java.awt.Color;

public class JBColor extends Color {
    public static final JBColor ORANGE = new JBColor(Color.ORANGE, new Color(159, 107, 0));

    public JBColor(Color regular, Color dark) {
        super(regular.getRGB(), true);
    }

    public static boolean isBright() {
        return true;
    }
}
