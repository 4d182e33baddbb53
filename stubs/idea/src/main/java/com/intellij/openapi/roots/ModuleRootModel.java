// Stand-in for IntelliJ IDEA's ModuleRootModel: a module's content entries, source roots and dependencies.
package com.intellij.openapi.roots;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

public interface ModuleRootModel {
    Module getModule();

    ContentEntry[] getContentEntries();

    VirtualFile[] getContentRoots();

    VirtualFile[] getSourceRoots();

    OrderEnumerator orderEntries();
}
