// Stand-in for IntelliJ IDEA's ModuleRootModificationUtil: one-step changes of a module's root model.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.roots.libraries.Library;

public class ModuleRootModificationUtil {
    public static void addDependency(Module module, Library library) {
        // Commits directly, with no write action, unlike IntelliJ IDEA, which makes this change
        // inside one.
        ModifiableRootModel model = ModuleRootManager.getInstance(module).getModifiableModel();
        model.addLibraryEntry(library);
        model.commit();
    }
}
