// Stand-in for IntelliJ IDEA's ListPopup: a popup showing a ListPopupStep.
package com.intellij.openapi.ui.popup;

public interface ListPopup extends JBPopup {
}
