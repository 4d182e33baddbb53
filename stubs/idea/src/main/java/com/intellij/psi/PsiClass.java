// Stand-in for IntelliJ IDEA's PsiClass: a class, interface, enum or annotation type.
package com.intellij.psi;

public interface PsiClass extends PsiMember, PsiNamedElement {
    String getQualifiedName();

    PsiClass getSuperClass();

    PsiClass[] getInterfaces();

    PsiMethod[] getMethods();

    PsiField[] getFields();
}
