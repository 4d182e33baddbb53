// Stand-in for IntelliJ IDEA's LookupElementPresentation: how an item is shown (the launcher's list reads it).
package com.intellij.codeInsight.lookup;

import java.awt.Color;

import javax.swing.Icon;

public class LookupElementPresentation {
    private String itemText;
    private String tailText;
    private String typeText;
    private Icon typeIcon;
    private boolean strikeout;
    private boolean itemTextBold;
    private Color itemTextForeground;
    private boolean typeIconRightAligned;

    public String getItemText() {
        return itemText;
    }

    public void setItemText(String text) {
        itemText = text;
    }

    public String getTailText() {
        return tailText;
    }

    public void setTailText(String text) {
        tailText = text;
    }

    public String getTypeText() {
        return typeText;
    }

    public void setTypeText(String text) {
        setTypeText(text, null);
    }

    public void setTypeText(String text, Icon icon) {
        typeText = text;
        typeIcon = icon;
    }

    public Icon getTypeIcon() {
        return typeIcon;
    }

    public boolean isStrikeout() {
        return strikeout;
    }

    public void setStrikeout(boolean strikeout) {
        this.strikeout = strikeout;
    }

    public boolean isItemTextBold() {
        return itemTextBold;
    }

    public void setItemTextBold(boolean bold) {
        itemTextBold = bold;
    }

    public Color getItemTextForeground() {
        return itemTextForeground;
    }

    public void setItemTextForeground(Color color) {
        itemTextForeground = color;
    }

    public boolean isTypeIconRightAligned() {
        return typeIconRightAligned;
    }

    public void setTypeIconRightAligned(boolean rightAligned) {
        typeIconRightAligned = rightAligned;
    }
}
