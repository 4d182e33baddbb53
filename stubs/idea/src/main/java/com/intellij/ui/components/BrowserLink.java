// Stand-in for IntelliJ IDEA's BrowserLink: a link-styled JButton whose click opens the URL through BrowserUtil.
package com.intellij.ui.components;

import com.intellij.ide.BrowserUtil;

import java.awt.Color;
import java.awt.Cursor;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;

public class BrowserLink extends JButton {
    public BrowserLink(Icon icon, String text, String tooltip, String url) {
        super(text, icon);
        setToolTipText(tooltip);
        // Fixed link colour; IntelliJ's follows the theme.
        setForeground(new Color(0x2470B3));
        setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setContentAreaFilled(false);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addActionListener(e -> BrowserUtil.browse(url));
    }

    public BrowserLink(String text, String url) {
        this(null, text, null, url);
    }
}
