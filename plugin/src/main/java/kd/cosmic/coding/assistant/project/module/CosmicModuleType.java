/*
 * Registers a Java-based module type under a fixed id and supplies its name, description, icon and
 * builder to the IDE. getInstance looks the type up in ModuleTypeManager by that id, so it returns
 * the registered instance rather than a new one. The cast relies on that registration being this
 * class.
 */
package kd.cosmic.coding.assistant.project.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.SettingsStep;
import com.intellij.openapi.module.JavaModuleType;
import com.intellij.openapi.module.ModuleTypeManager;
import com.intellij.openapi.projectRoots.Sdk;

import javax.swing.Icon;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.global.CosmicIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmicModuleType extends JavaModuleType
{
	
	private static final String ID = "newWizard_KINGDEE_COSMIC_MODULE_TYPE";
	
	public CosmicModuleType( )
	{
		super( ID );
	}
	
	public static CosmicModuleType getInstance( )
	{
		return ( CosmicModuleType ) ModuleTypeManager.getInstance().findByID( ID );
	}
	
	@Override
	public @NotNull CosmicModuleBuilder createModuleBuilder( )
	{
		return new CosmicModuleBuilder();
	}
	
	@Nullable
	@Override
	public ModuleWizardStep modifyProjectTypeStep( @NotNull final SettingsStep settingsStep, @NotNull final ModuleBuilder moduleBuilder )
	{
		// Returning null adds no extra settings step to the project type page.
		return null;
	}
	
	@Override
	public @NotNull String getName( )
	{
		return Const.COSMIC_PRODUCT_NAME;
	}
	
	@Override
	public @NotNull String getDescription( )
	{
		return "金蝶云·苍穹开发工程";
	}
	
	@Override
	public @NotNull Icon getNodeIcon( @Deprecated boolean isOpened )
	{
		return CosmicIcons.cosmic_icon;
	}
	
	@Override
	public boolean isValidSdk( @NotNull final com.intellij.openapi.module.Module module, @Nullable final Sdk projectSdk )
	{
		// Validity depends only on the module's Java SDK; the projectSdk argument is not
		// consulted.
		return isValidJavaSdk( module );
	}
	
}
