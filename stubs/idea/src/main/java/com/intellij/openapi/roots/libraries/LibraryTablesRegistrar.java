// Stand-in for IntelliJ IDEA's LibraryTablesRegistrar: gives the project's library table.
package com.intellij.openapi.roots.libraries;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.impl.libraries.LibraryTableImpl;

public abstract class LibraryTablesRegistrar {
    private static final LibraryTablesRegistrar INSTANCE = new LibraryTablesRegistrar() {
    };

    public static LibraryTablesRegistrar getInstance() {
        return INSTANCE;
    }

    public LibraryTable getLibraryTable(Project project) {
        return project.getService(LibraryTableImpl.class);
    }
}
