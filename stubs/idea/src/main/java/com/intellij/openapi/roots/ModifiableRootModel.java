// Stand-in for IntelliJ IDEA's ModifiableRootModel: a module's root model, saved on commit.
package com.intellij.openapi.roots;

import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.vfs.VirtualFile;

public interface ModifiableRootModel extends ModuleRootModel {
    ContentEntry addContentEntry(VirtualFile root);

    void addLibraryEntry(Library library);

    void commit();
}
