// Stand-in for IntelliJ IDEA's ProjectJdkForModuleStep: picks the project JDK.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.projectRoots.SdkType;
import com.intellij.openapi.roots.ui.configuration.JdkComboBox;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProjectJdkForModuleStep extends ModuleWizardStep {
    private final WizardContext myContext;
    private final JdkComboBox myJdkChooser = new JdkComboBox();
    private final JPanel myPanel = new JPanel(new BorderLayout(4, 4));

    /**
     * The SdkType argument is ignored in this stub. IntelliJ offers only SDKs of that type in the
     * combo box.
     */
    public ProjectJdkForModuleStep(WizardContext context, SdkType type) {
        myContext = context;
        myPanel.add(new JLabel("Project SDK:"), BorderLayout.WEST);
        myPanel.add(myJdkChooser, BorderLayout.CENTER);
    }

    @Override
    public JComponent getComponent() {
        return myPanel;
    }

    @Override
    public void updateDataModel() {
        myContext.setProjectJdk(myJdkChooser.getSelectedJdk());
    }
}
