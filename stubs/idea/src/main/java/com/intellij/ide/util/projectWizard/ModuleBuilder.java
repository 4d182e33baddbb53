// Stand-in for IntelliJ IDEA's ModuleBuilder: makes a module of its type from the wizard's name and paths.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.module.ModifiableModuleModel;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.module.ModuleWithNameAlreadyExists;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.util.InvalidDataException;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.JDOMException;

public abstract class ModuleBuilder {
    private String myName;
    private String myModuleFilePath;
    private String myContentEntryPath;

    public abstract ModuleType<?> getModuleType();

    public String getName() {
        return myName;
    }

    public void setName(String name) {
        myName = name;
    }

    public String getModuleFilePath() {
        return myModuleFilePath;
    }

    public void setModuleFilePath(String path) {
        myModuleFilePath = path;
    }

    public String getContentEntryPath() {
        return myContentEntryPath;
    }

    public void setContentEntryPath(String path) {
        myContentEntryPath = path;
    }

    public boolean isAvailable() {
        return true;
    }

    public int getWeight() {
        return 0;
    }

    public ModuleWizardStep getCustomOptionsStep(WizardContext context, Disposable parentDisposable) {
        return null;
    }

    public ModuleWizardStep[] createWizardSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
        return ModuleWizardStep.EMPTY_ARRAY;
    }

    public ModuleWizardStep[] createFinishingSteps(WizardContext wizardContext, ModulesProvider modulesProvider) {
        return ModuleWizardStep.EMPTY_ARRAY;
    }

    public void setupRootModel(ModifiableRootModel modifiableRootModel) throws ConfigurationException {
    }

    protected ContentEntry doAddContentEntry(ModifiableRootModel modifiableRootModel) {
        if (myContentEntryPath == null) {
            return null;
        }
        new File(myContentEntryPath).mkdirs();
        VirtualFile root = LocalFileSystem.getInstance().refreshAndFindFileByPath(myContentEntryPath);
        return root == null ? null : modifiableRootModel.addContentEntry(root);
    }

    public Module createModule(ModifiableModuleModel moduleModel)
            throws InvalidDataException, IOException, ModuleWithNameAlreadyExists, JDOMException, ConfigurationException {
        String path = myModuleFilePath != null ? myModuleFilePath : myContentEntryPath + "/" + myName + ".iml";
        Module module = moduleModel.newModule(path, getModuleType().getId());
        ModifiableRootModel rootModel = ModuleRootManager.getInstance(module).getModifiableModel();
        setupRootModel(rootModel);
        rootModel.commit();
        return module;
    }

    // Creates the module in the project and commits it (what the IDE does when the wizard finishes).
    public List<Module> commit(Project project) {
        ModifiableModuleModel moduleModel = ModuleManager.getInstance(project).getModifiableModel();
        try {
            Module module = createModule(moduleModel);
            moduleModel.commit();
            return List.of(module);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
