// Stand-in for IntelliJ IDEA's PsiModifierListOwner: a declaration with modifiers.
package com.intellij.psi;

public interface PsiModifierListOwner extends PsiElement {
    PsiModifierList getModifierList();

    boolean hasModifierProperty(String name);

    default PsiAnnotation[] getAnnotations() {
        PsiModifierList list = getModifierList();
        return list == null ? PsiAnnotation.EMPTY_ARRAY : list.getAnnotations();
    }
}
