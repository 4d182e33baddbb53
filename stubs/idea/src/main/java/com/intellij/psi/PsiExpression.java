// Stand-in for IntelliJ IDEA's PsiExpression: a Java expression and its type.
package com.intellij.psi;

public interface PsiExpression extends PsiElement {
    PsiType getType();
}
