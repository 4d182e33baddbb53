// Stand-in for IntelliJ IDEA's PsiDirectoryImpl: a PsiDirectory over a folder on disk.
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.impl.PsiElementBase;

public class PsiDirectoryImpl extends PsiElementBase implements PsiDirectory {
    private final Project project;
    private final VirtualFile file;

    public PsiDirectoryImpl(Project project, VirtualFile file) {
        this.project = project;
        this.file = file;
    }

    @Override
    public VirtualFile getVirtualFile() {
        return file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiDirectory getParent() {
        VirtualFile parent = file.getParent();
        // Makes a new object on each call, not equal to earlier ones; IntelliJ keeps one object
        // per folder.
        return parent == null ? null : new PsiDirectoryImpl(project, parent);
    }

    @Override
    public String toString() {
        return "PsiDirectory:" + file.getPresentableUrl();
    }
}
