// Stand-in for IntelliJ IDEA's PsiParameterList: a method's parameters.
package com.intellij.psi;

public interface PsiParameterList extends PsiElement {
    PsiParameter[] getParameters();
}
