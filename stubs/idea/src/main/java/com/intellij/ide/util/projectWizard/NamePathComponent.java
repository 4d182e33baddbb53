// Stand-in for IntelliJ IDEA's NamePathComponent: name and location fields; the location sits in a FieldPanel.
package com.intellij.ide.util.projectWizard;

import com.intellij.ui.FieldPanel;

import java.awt.GridLayout;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public final class NamePathComponent extends JPanel {
    private final JTextField myTfName = new JTextField();
    private final JTextField myTfPath = new JTextField();

    public NamePathComponent(String nameLabelText, String pathLabelText, String pathChooserTitle, String pathChooserDescription) {
        super(new GridLayout(2, 2, 4, 4));
        add(new JLabel(nameLabelText));
        add(myTfName);
        add(new JLabel(pathLabelText));
        add(new FieldPanel(myTfPath, null, pathChooserTitle, e -> {
            JFileChooser chooser = new JFileChooser(getPath());
            chooser.setDialogTitle(pathChooserTitle);
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
                setPath(chooser.getSelectedFile().getPath());
            }
        }, null));
    }

    public JTextField getNameComponent() {
        return myTfName;
    }

    public JTextField getPathComponent() {
        return myTfPath;
    }

    public String getNameValue() {
        return myTfName.getText().trim();
    }

    public void setNameValue(String name) {
        myTfName.setText(name);
    }

    public String getPath() {
        return myTfPath.getText().trim();
    }

    public void setPath(String path) {
        myTfPath.setText(path);
    }
}
