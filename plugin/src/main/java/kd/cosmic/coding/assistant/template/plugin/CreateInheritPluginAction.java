/*
 * Handles the new-inherited-plugin action by opening a modal dialog where the user names a class
 * and picks its parent plugin class.
 */
package kd.cosmic.coding.assistant.template.plugin;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDirectory;

import kd.cosmic.coding.assistant.template.AbstractCreateFileAction;

/**
 * 新建继承插件类
 * 
 **/
public class CreateInheritPluginAction extends AbstractCreateFileAction {
	@Override
	protected void doCreate(Project project, PsiDirectory directory) {
		new SelectParentPluginDialog(project, directory).showAndGet();
	}
}
