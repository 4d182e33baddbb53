// Stand-in for IntelliJ IDEA's PsiElement: a node of the program's syntax tree (implemented on javac later).
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
    Project getProject();

    PsiElement getParent();

    PsiReference getReference();

    PsiFile getContainingFile();

    String getText();

    int getTextOffset();

    void accept(PsiElementVisitor visitor);
}
