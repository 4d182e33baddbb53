// Stand-in for IntelliJ IDEA's ModuleWizardStep: a page of the new-project wizard.
package com.intellij.ide.util.projectWizard;

import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.options.ConfigurationException;

import javax.swing.JComponent;

public abstract class ModuleWizardStep {
    public static final ModuleWizardStep[] EMPTY_ARRAY = {};

    public abstract JComponent getComponent();

    public abstract void updateDataModel();

    public void updateStep() {
    }

    public void _init() {
    }

    public void _commit(boolean finishChosen) throws CommitStepException {
    }

    public boolean validate() throws ConfigurationException {
        return true;
    }

    public void onStepLeaving() {
    }

    public void disposeUIResources() {
    }
}
