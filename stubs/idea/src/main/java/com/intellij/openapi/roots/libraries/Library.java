// Stand-in for IntelliJ IDEA's Library: named class and source roots, jar directories expanded to their jars.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.vfs.VirtualFile;

public interface Library {
    String getName();

    String[] getUrls(OrderRootType rootType);

    VirtualFile[] getFiles(OrderRootType rootType);

    ModifiableModel getModifiableModel();

    interface ModifiableModel {
        void addJarDirectory(String url, boolean recursive);

        void commit();
    }
}
