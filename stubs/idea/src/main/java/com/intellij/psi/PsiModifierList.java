// Stand-in for IntelliJ IDEA's PsiModifierList: a declaration's modifiers and annotations.
package com.intellij.psi;

public interface PsiModifierList extends PsiElement {
    boolean hasModifierProperty(String name);

    PsiAnnotation[] getAnnotations();
}
