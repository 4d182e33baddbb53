// Stand-in for IntelliJ IDEA's PsiJavaFileImpl: one compilation unit parsed by javac; its parent is its folder.
package com.intellij.psi.impl.javac;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.sun.source.tree.CompilationUnitTree;

import java.io.File;
import java.io.IOException;

final class JavacFile extends PsiJavaFileImpl {
    private final JavacPsi psi;
    final CompilationUnitTree cu;
    private final VirtualFile file;
    private final String text;

    JavacFile(JavacPsi psi, CompilationUnitTree cu) throws IOException {
        this.psi = psi;
        this.cu = cu;
        this.file = new VirtualFile(new File(cu.getSourceFile().toUri()));
        this.text = cu.getSourceFile().getCharContent(true).toString();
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
        return psi.project;
    }

    @Override
    public PsiDirectory getParent() {
        return new PsiDirectoryImpl(psi.project, file.getParent());
    }

    @Override
    public PsiElement[] getChildren() {
        return psi.children(this);
    }

    @Override
    public PsiFile getContainingFile() {
        return this;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        // Always visitFile; IntelliJ calls visitJavaFile for a JavaElementVisitor.
        visitor.visitFile(this);
    }

    @Override
    public String toString() {
        return "PsiJavaFile:" + getName();
    }
}
