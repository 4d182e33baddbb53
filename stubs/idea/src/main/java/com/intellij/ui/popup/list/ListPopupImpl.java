// Stand-in for IntelliJ IDEA's ListPopupImpl: the step's values in a JList; a click or Enter calls onChosen and
// closes the popup.
package com.intellij.ui.popup.list;

import com.intellij.openapi.ui.popup.ListPopup;
import com.intellij.openapi.ui.popup.ListPopupStep;
import com.intellij.ui.popup.AbstractPopup;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ListPopupImpl extends AbstractPopup implements ListPopup {
    private final ListPopupStep step;

    public ListPopupImpl(ListPopupStep<?> step) {
        this(step, new JList<>(step.getValues().toArray()));
    }

    @SuppressWarnings("unchecked")
    private ListPopupImpl(ListPopupStep step, JList<Object> list) {
        super(new JScrollPane(list), list, step.getTitle());
        this.step = step;
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus) {
                return super.getListCellRendererComponent(l, step.getTextFor(value), index, selected, focus);
            }
        });
        list.setSelectedIndex(0);
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                choose(list.getSelectedValue());
            }
        });
        list.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    choose(list.getSelectedValue());
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void choose(Object value) {
        if (value != null) {
            cancel();
            // This stub ignores the returned PopupStep, so nested steps never open, unlike
            // IntelliJ IDEA, which shows them.
            step.onChosen(value, true);
        }
    }
}
