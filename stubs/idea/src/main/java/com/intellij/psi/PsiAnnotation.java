// Stand-in for IntelliJ IDEA's PsiAnnotation: an annotation on a declaration.
package com.intellij.psi;

public interface PsiAnnotation extends PsiElement {
    PsiAnnotation[] EMPTY_ARRAY = new PsiAnnotation[0];

    String getQualifiedName();
}
