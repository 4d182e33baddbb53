/*
 * Drives the new-module wizard for this module type. It adds a custom options step and registers
 * src/main/java as a source root. After the module is created, it passes the module to
 * ProjectInitializer with the server URL and git choice gathered by the wizard.
 * createFinishingSteps stores the wizard context, and createModule reads that data from it, so
 * createModule depends on that call having happened first.
 */
package kd.cosmic.coding.assistant.project.module;

import com.intellij.ide.util.projectWizard.JavaModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.util.Pair;

import java.io.IOException;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.project.init.ProjectInitializer;

import org.jdom.JDOMException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CosmicModuleBuilder extends JavaModuleBuilder
{
	/**
	 * Assigned in createFinishingSteps and read in createModule.
	 */
	private WizardContext wizardContext;
	
	@Override
	public CosmicModuleType getModuleType( )
	{
		return CosmicModuleType.getInstance();
	}
	
	@Override
	public boolean isAvailable( )
	{
		return true;
	}
	
	@Override
	public void setupRootModel( @NotNull final ModifiableRootModel rootModel ) throws ConfigurationException
	{
		// The empty second element is the package prefix, so packages start at the root itself.
		// The path is registered before super runs so that the base setup creates it under the
		// content entry.
		Pair< String, String > sourcePathInfo = new Pair<>( this.getContentEntryPath() + "/src/main/java", "" );
		addSourcePath( sourcePathInfo );
		super.setupRootModel( rootModel );
	}
	
	@Nullable
	@Override
	public ModuleWizardStep getCustomOptionsStep( final WizardContext context, Disposable parentDisposable )
	{
		return new CosmicModuleWizardStep( context );
	}
	
	@Override
	public ModuleWizardStep[] createWizardSteps( @NotNull WizardContext wizardContext, @NotNull ModulesProvider modulesProvider )
	{
		return super.createWizardSteps( wizardContext, modulesProvider );
	}
	
	@Override
	public ModuleWizardStep[] createFinishingSteps( @NotNull WizardContext wizardContext, @NotNull ModulesProvider modulesProvider )
	{
		this.wizardContext = wizardContext;
		return super.createFinishingSteps( wizardContext, modulesProvider );
	}
	
	@Override
	public int getWeight( )
	{
		// A weight near the top of the int range, so this builder sorts ahead of builders with
		// lower weights.
		return Integer.MAX_VALUE - 1;
	}
	
	@Override
	public @NotNull com.intellij.openapi.module.Module createModule( @NotNull final ModifiableModuleModel moduleModel ) throws InvalidDataException, IOException, ModuleWithNameAlreadyExists, JDOMException, ConfigurationException
	{
		final com.intellij.openapi.module.Module module = super.createModule( moduleModel );
		final String url = wizardContext.getUserData( Const.WIZARD_MC_SERVER_URL );
		final Boolean createGitRepository = wizardContext.getUserData( Const.WIZARD_CREATE_GIT_REPOSITORY );
		// A missing flag counts as false, and the null check keeps the unboxing from throwing.
		final boolean initGit = createGitRepository != null && createGitRepository;
		ProjectInitializer.initEnvOnCreate( module, url, initGit );
		return module;
	}
	
}
