// Stand-in for IntelliJ IDEA's SearchTextField: a panel holding one text field.
package com.intellij.ui;

import com.intellij.ui.components.JBTextField;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class SearchTextField extends JPanel {
    /**
     * No history popup or clear button here.
     */
    private final JBTextField textField = new JBTextField();

    public SearchTextField() {
        super(new BorderLayout());
        add(textField, BorderLayout.CENTER);
    }

    public JBTextField getTextEditor() {
        return textField;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        textField.setEnabled(enabled);
    }

    @Override
    public void requestFocus() {
        textField.requestFocus();
    }
}
