// Stand-in for IntelliJ IDEA's IdeBorderFactory: titled borders from Swing's BorderFactory.
package com.intellij.ui;

import javax.swing.BorderFactory;
import javax.swing.border.TitledBorder;

public class IdeBorderFactory {
    public static TitledBorder createTitledBorder(String title) {
        // A plain Swing titled border; IntelliJ returns its own IdeaTitledBorder.
        return BorderFactory.createTitledBorder(title);
    }
}
