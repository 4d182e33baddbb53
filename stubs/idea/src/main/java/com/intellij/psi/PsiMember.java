// Stand-in for IntelliJ IDEA's PsiMember: a class, method or field (getName is NavigationItem's in the platform).
package com.intellij.psi;

public interface PsiMember extends PsiModifierListOwner {
    PsiClass getContainingClass();

    String getName();
}
