// Stand-in for IntelliJ IDEA's GlobalSearchScopes: a scope of some folders, with or without their subfolders.
package com.intellij.psi.search;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class GlobalSearchScopes {
    public static GlobalSearchScope directoriesScope(Project project, boolean withSubdirectories, VirtualFile... directories) {
        // Ignores the project, which IntelliJ's scope keeps.
        return new DirectoriesScope(withSubdirectories, directories);
    }

    static final class DirectoriesScope extends GlobalSearchScope {
        final boolean withSubdirectories;
        final VirtualFile[] directories;

        DirectoriesScope(boolean withSubdirectories, VirtualFile[] directories) {
            this.withSubdirectories = withSubdirectories;
            this.directories = directories;
        }
    }
}
