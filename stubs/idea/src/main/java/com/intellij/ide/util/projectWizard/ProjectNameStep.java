// Stand-in for IntelliJ IDEA's ProjectNameStep: asks the project's name and folder.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.options.ConfigurationException;

import java.awt.BorderLayout;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ProjectNameStep extends ModuleWizardStep {
    private final NamePathComponent myNamePathComponent = new NamePathComponent("Name:", "Location:", "Select Project Location", "");
    private final JPanel myPanel = new JPanel(new BorderLayout());
    private final WizardContext myWizardContext;

    public ProjectNameStep(WizardContext wizardContext) {
        myWizardContext = wizardContext;
        myPanel.add(myNamePathComponent, BorderLayout.NORTH);
    }

    @Override
    public JComponent getComponent() {
        return myPanel;
    }

    @Override
    public void updateStep() {
        String dir = myWizardContext.getProjectFileDirectory();
        String name = myWizardContext.getProjectName();
        myNamePathComponent.setPath(dir);
        myNamePathComponent.setNameValue(name == null && dir != null ? Path.of(dir).getFileName().toString() : name);
    }

    @Override
    public void updateDataModel() {
        myWizardContext.setProjectName(myNamePathComponent.getNameValue());
        myWizardContext.setProjectFileDirectory(Path.of(myNamePathComponent.getPath()), true);
    }

    @Override
    public boolean validate() throws ConfigurationException {
        if (myNamePathComponent.getNameValue().isEmpty()) {
            throw new ConfigurationException("Enter a project name");
        }
        if (myNamePathComponent.getPath().isEmpty()) {
            throw new ConfigurationException("Enter a project location");
        }
        return true;
    }
}
