/*
 * Shows a lightweight popup that asks for a class name, then creates a Java file in the chosen
 * directory from the extension-point plugin template. Template errors go back into the popup's own
 * error display and leave it open. On success a plugin-creation statistic is recorded and the
 * popup closes.
 */
package kd.cosmic.coding.assistant.template.plugin;

import com.intellij.ide.ui.newItemPopup.NewItemPopupUtil;
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.popup.JBPopup;
import com.intellij.psi.PsiDirectory;

import javax.swing.JTextField;

import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.template.AbstractCreateFileAction;
import kd.cosmic.coding.assistant.template.CreateJavaFileFromTemplate;

import org.jetbrains.annotations.NotNull;

/**
 * 新建扩展点插件
 * 
 **/
public class CreatePluginExtendPointAction extends AbstractCreateFileAction {
	@Override
	protected void doCreate(Project project, PsiDirectory directory) {
		JBPopup popup = createLightWeightPopup(project, directory);
		popup.showCenteredInCurrentWindow(project);
	}

	@NotNull
	private JBPopup createLightWeightPopup(Project project, PsiDirectory directory) {
		NewItemSimplePopupPanel contentPanel = new NewItemSimplePopupPanel();
		JTextField nameField = contentPanel.getTextField();
		JBPopup popup = NewItemPopupUtil.createNewItemPopup("新建 扩展点插件", contentPanel, nameField);
		contentPanel.setApplyAction(event -> {
			String name = nameField.getText();
			// An empty name does nothing and the popup stays open.
			if (!name.isEmpty()) {
				CreateJavaFileFromTemplate tpl = new CreateJavaFileFromTemplate(project, directory);
				// The last argument passes null for the variable map, whereas the inherited-plugin
				// dialog passes placeholders there.
				tpl.create(name, "/template/plugin/CreateExtendPointPlugin.java", error -> contentPanel.setError(error),
						b -> {
							// Reached only through the success callback, so failed creations are
							// neither counted nor closed.
							RuntimeStat.onCreatePlugin();
							popup.closeOk(event);
						}, null);
			}
		});
		return popup;
	}
}
