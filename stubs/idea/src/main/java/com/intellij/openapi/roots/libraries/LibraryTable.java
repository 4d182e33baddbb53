// Stand-in for IntelliJ IDEA's LibraryTable: the project's libraries by name.
package com.intellij.openapi.roots.libraries;

public interface LibraryTable {
    Library[] getLibraries();

    Library getLibraryByName(String name);

    Library createLibrary(String name);
}
