// Stand-in for IntelliJ IDEA's PsiReference: a reference that resolves to its declaration.
package com.intellij.psi;

public interface PsiReference {
    PsiElement resolve();
}
