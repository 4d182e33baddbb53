/*
 * Registers the local server's SDK jar directory as a project-level library and adds it as a
 * dependency of the first module. All of this runs inside one write action.
 */
package kd.cosmic.coding.assistant.project.init.lib;

import com.intellij.openapi.application.WriteAction;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootModificationUtil;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.global.CosmicUtil;

public class CosmicLibrary {
    /**
     * 添加KD SDK依赖
     */
    public static void createOrUpdateCosmicLibrary(Project project) {
        WriteAction.run(() -> {
            LibraryTable libraryTable = LibraryTablesRegistrar.getInstance().getLibraryTable(project);
            // A library with this name stops the method here. Its roots are not updated and no
            // dependency is added again.
            Library lib = libraryTable.getLibraryByName(Const.PROJECT_LIB_NAME);
            if (lib != null) {
                return;
            }

            lib = libraryTable.createLibrary(Const.PROJECT_LIB_NAME);
            Library.ModifiableModel modifiableModel = lib.getModifiableModel();
            // addJarDirectory with recursive true also picks up jars in subfolders of the cosmic
            // directory.
            String rootPath = "file://" + CosmicUtil.getLocalServerPath(project.getBasePath()) + "/cosmic";
            modifiableModel.addJarDirectory(rootPath, true);
            modifiableModel.commit();

            com.intellij.openapi.module.Module[] modules = ModuleManager.getInstance(project).getModules();
            // Only the first module gets the dependency. A project with no modules gets the
            // library but no dependency.
            if (modules.length > 0) {
                ModuleRootModificationUtil.addDependency(modules[0], lib);
            }
        });
    }
}
