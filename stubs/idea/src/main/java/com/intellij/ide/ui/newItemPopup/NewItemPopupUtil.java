// Stand-in for IntelliJ IDEA's NewItemPopupUtil: the titled popup used by "New ..." actions.
package com.intellij.ide.ui.newItemPopup;

import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.ui.popup.AbstractPopup;

import javax.swing.JComponent;

public class NewItemPopupUtil {
    public static JBPopup createNewItemPopup(String title, JComponent content, JComponent preferableFocusComponent) {
        return new AbstractPopup(content, preferableFocusComponent, title);
    }
}
