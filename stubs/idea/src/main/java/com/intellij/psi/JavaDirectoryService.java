// Stand-in for IntelliJ IDEA's JavaDirectoryService: a directory's package, relative to the module source root holding it.
package com.intellij.psi;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.file.PsiPackageImpl;

import java.io.File;
import java.nio.file.Path;

public class JavaDirectoryService {
    private static final JavaDirectoryService INSTANCE = new JavaDirectoryService();

    public static JavaDirectoryService getInstance() {
        return INSTANCE;
    }

    public PsiPackage getPackage(PsiDirectory dir) {
        Project project = dir.getProject();
        Path path = Path.of(dir.getVirtualFile().getPath());
        for (Module module : ModuleManager.getInstance(project).getModules()) {
            for (VirtualFile root : ModuleRootManager.getInstance(module).getSourceRoots()) {
                Path rootPath = Path.of(root.getPath());
                // The first source root that holds the folder wins, and no package prefix set on a
                // root is applied, unlike IntelliJ.
                if (path.startsWith(rootPath)) {
                    return new PsiPackageImpl(project, rootPath.relativize(path).toString().replace(File.separatorChar, '.'));
                }
            }
        }
        return null;
    }
}
