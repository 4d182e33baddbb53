// Stand-in for IntelliJ IDEA's ModuleType: a kind of module with its builder for the new-project wizard.
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.projectRoots.Sdk;

import javax.swing.Icon;

public abstract class ModuleType<T extends ModuleBuilder> {
    private final String myId;

    protected ModuleType(String id) {
        myId = id;
    }

    public abstract T createModuleBuilder();

    public abstract String getName();

    public abstract String getDescription();

    public abstract Icon getNodeIcon(boolean isOpened);

    public Icon getIcon() {
        return getNodeIcon(false);
    }

    public final String getId() {
        return myId;
    }

    public ModuleWizardStep modifyProjectTypeStep(SettingsStep settingsStep, ModuleBuilder moduleBuilder) {
        return null;
    }

    public boolean isValidSdk(Module module, Sdk projectSdk) {
        return true;
    }
}
