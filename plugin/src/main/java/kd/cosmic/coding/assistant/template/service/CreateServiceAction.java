/*
 * Shows a small centered popup that asks for a name and, on apply, generates a Java file in the
 * chosen directory from the bundled service template. doCreate only builds and shows the popup.
 * The apply action hands the work to CreateJavaFileFromTemplate. That helper sends any error back
 * into the popup panel. On success it records a runtime statistic and closes the popup.
 */
package kd.cosmic.coding.assistant.template.service;

import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil;
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.PsiDirectory;

import java.awt.event.InputEvent;

import javax.swing.JTextField;

import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.template.AbstractCreateFileAction;
import kd.cosmic.coding.assistant.template.CreateJavaFileFromTemplate;

import org.jetbrains.annotations.NotNull;

public class CreateServiceAction extends AbstractCreateFileAction {
    @Override
    protected void doCreate(Project project, PsiDirectory directory) {
        JBPopup popup = createLightWeightPopup(project, directory);
        popup.showCenteredInCurrentWindow(project);
    }

    @NotNull
    private JBPopup createLightWeightPopup(Project project, PsiDirectory directory) {
        NewItemSimplePopupPanel contentPanel = new NewItemSimplePopupPanel();
        JTextField nameField = contentPanel.getTextField();
        JBPopup popup = NewItemPopupUtil.createNewItemPopup("新建 微服务", contentPanel, nameField);
        // An empty name does nothing, and the popup stays open. An error is shown inside the panel
        // and also leaves the popup open, so the user can correct the name and apply again.
        contentPanel.setApplyAction((InputEvent event) -> {
            String name = nameField.getText();
            if (!name.isEmpty()) {
                CreateJavaFileFromTemplate tpl = new CreateJavaFileFromTemplate(project, directory);
                tpl.create(name, "/template/service/CreateService.java",
                        error -> contentPanel.setError(error),
                        b -> {
                            // The statistic is recorded before closing, inside the success
                            // callback only, so failed attempts are not counted.
                            RuntimeStat.onCreateService();
                            popup.closeOk(event);
                        },
                        null);
            }
        });
        return popup;
    }


}
