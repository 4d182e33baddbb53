// Stand-in for IntelliJ IDEA's PsiJavaCodeReferenceElement: a Java name that refers to a declaration.
package com.intellij.psi;

public interface PsiJavaCodeReferenceElement extends PsiElement, PsiReference {
    PsiElement getReferenceNameElement();
}
