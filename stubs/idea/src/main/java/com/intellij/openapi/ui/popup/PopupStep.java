// Stand-in for IntelliJ IDEA's PopupStep: the model of one popup level; onChosen returns FINAL_CHOICE to close.
package com.intellij.openapi.ui.popup;

public interface PopupStep<T> {
    PopupStep FINAL_CHOICE = null;

    String getTitle();

    PopupStep<?> onChosen(T selectedValue, boolean finalChoice);
}
