// Stand-in for IntelliJ IDEA's PsiNamedElement: an element with a name.
package com.intellij.psi;

public interface PsiNamedElement extends PsiElement {
    String getName();
}
