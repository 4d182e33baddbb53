// Stand-in for IntelliJ IDEA's PsiVariable: a field, parameter or local variable.
package com.intellij.psi;

public interface PsiVariable extends PsiModifierListOwner, PsiNamedElement {
    PsiType getType();
}
