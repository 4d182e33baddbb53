// Stand-in for IntelliJ IDEA's FilenameIndex: finds files by name by walking the scope's folders on disk.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class FilenameIndex {
    public static Collection<VirtualFile> getVirtualFilesByName(String name, GlobalSearchScope scope) {
        List<VirtualFile> found = new ArrayList<>();
        // Other scopes find nothing here; IntelliJ's index searches any scope.
        if (scope instanceof GlobalSearchScopes.DirectoriesScope s) {
            for (VirtualFile dir : s.directories) {
                collect(new File(dir.getPath()), name, s.withSubdirectories, found);
            }
        }
        return found;
    }

    private static void collect(File dir, String name, boolean deep, List<VirtualFile> found) {
        File[] files = dir.listFiles();
        for (File f : files == null ? new File[0] : files) {
            if (f.getName().equals(name)) {
                found.add(LocalFileSystem.getInstance().findFileByIoFile(f));
            }
            if (deep && f.isDirectory()) {
                collect(f, name, true, found);
            }
        }
    }
}
