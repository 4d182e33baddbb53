// Stand-in for IntelliJ IDEA's JBPopupFactory: makes list popups (a JList in an undecorated window).
package com.intellij.openapi.ui.popup;

import com.intellij.ui.popup.list.ListPopupImpl;

public abstract class JBPopupFactory {
    private static final JBPopupFactory INSTANCE = new JBPopupFactory() {
        public ListPopup createListPopup(ListPopupStep<?> step) {
            return new ListPopupImpl(step);
        }
    };

    public static JBPopupFactory getInstance() {
        return INSTANCE;
    }

    public abstract ListPopup createListPopup(ListPopupStep<?> step);
}
