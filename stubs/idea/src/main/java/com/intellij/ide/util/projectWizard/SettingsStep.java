// Stand-in for IntelliJ IDEA's SettingsStep: the settings page of the new-project wizard.
package com.intellij.ide.util.projectWizard;

public interface SettingsStep {
}
