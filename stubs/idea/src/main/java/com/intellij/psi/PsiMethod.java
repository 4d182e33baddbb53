// Stand-in for IntelliJ IDEA's PsiMethod: a method or constructor (return type null for a constructor).
package com.intellij.psi;

public interface PsiMethod extends PsiMember, PsiNamedElement {
    PsiParameterList getParameterList();

    PsiType getReturnType();
}
