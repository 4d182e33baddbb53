// Stand-in for IntelliJ IDEA's PsiElement: a node of the program's syntax tree (implemented on javac in impl.javac).
package com.intellij.psi;

import com.intellij.openapi.project.Project;

public interface PsiElement {
    PsiElement[] EMPTY_ARRAY = new PsiElement[0];

    Project getProject();

    PsiElement getParent();

    // The nearest wrapped descendants (see impl.javac.JavacPsi).
    PsiElement[] getChildren();

    PsiReference getReference();

    PsiFile getContainingFile();

    String getText();

    int getTextOffset();

    void accept(PsiElementVisitor visitor);
}
