// Stand-in for IntelliJ IDEA's ComboBox: a plain JComboBox.
package com.intellij.openapi.ui;

import javax.swing.JComboBox;

public class ComboBox<E> extends JComboBox<E> {
    public ComboBox(E[] items) {
        super(items);
    }

    @SuppressWarnings("unchecked")
    public E getItem() {
        return (E) getSelectedItem();
    }
}
