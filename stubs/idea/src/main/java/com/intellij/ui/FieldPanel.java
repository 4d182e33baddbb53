// Stand-in for IntelliJ IDEA's FieldPanel: a panel with an optional label, a text field and a browse button.
package com.intellij.ui;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FieldPanel extends JPanel {
    public FieldPanel(JTextField textField, String labelText, String viewerDialogTitle,
                      ActionListener browseButtonActionListener, Runnable documentListener) {
        super(new BorderLayout(4, 2));
        if (labelText != null) {
            add(new JLabel(labelText), BorderLayout.NORTH);
        }
        add(textField, BorderLayout.CENTER);
        if (browseButtonActionListener != null) {
            JButton browse = new JButton("...");
            browse.addActionListener(browseButtonActionListener);
            add(browse, BorderLayout.EAST);
        }
        if (documentListener != null) {
            textField.getDocument().addDocumentListener(new DocumentListener() {
                public void insertUpdate(DocumentEvent e) { documentListener.run(); }
                public void removeUpdate(DocumentEvent e) { documentListener.run(); }
                public void changedUpdate(DocumentEvent e) { documentListener.run(); }
            });
        }
    }
}
