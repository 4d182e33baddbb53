// Stand-in for IntelliJ IDEA's ModuleRootManager: a module's committed root model.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.roots.impl.RootModelImpl;

public abstract class ModuleRootManager implements ModuleRootModel {
    public static ModuleRootManager getInstance(Module module) {
        // A new view over the module's data on each call; IntelliJ keeps one per module.
        return new RootModelImpl((ModuleImpl) module, ((ModuleImpl) module).data);
    }

    public abstract ModifiableRootModel getModifiableModel();
}
