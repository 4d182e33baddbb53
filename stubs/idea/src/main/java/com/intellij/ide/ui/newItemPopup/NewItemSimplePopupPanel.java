// Stand-in for IntelliJ IDEA's NewItemSimplePopupPanel: a name field whose Enter runs the apply action, with a
// line below it for an error message.
package com.intellij.ide.ui.newItemPopup;

import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class NewItemSimplePopupPanel extends JBPanel {
    private final JBTextField textField = new JBTextField(30);
    private final JBLabel errorLabel = new JBLabel(" ");
    private Consumer<? super InputEvent> applyAction;

    public NewItemSimplePopupPanel() {
        super(new BorderLayout(0, 2));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        errorLabel.setForeground(Color.RED);
        add(textField, BorderLayout.CENTER);
        add(errorLabel, BorderLayout.SOUTH);
        textField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER && applyAction != null) {
                    applyAction.accept(e);
                }
            }
        });
    }

    public JTextField getTextField() {
        return textField;
    }

    public void setApplyAction(Consumer<? super InputEvent> applyAction) {
        this.applyAction = applyAction;
    }

    public void setError(String error) {
        errorLabel.setText(error == null || error.isEmpty() ? " " : error);
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null) {
            w.pack();
        }
    }
}
