// Stand-in for IntelliJ IDEA's PsiReferenceExpression: a name in an expression, e.g. a field access or a method name.
package com.intellij.psi;

public interface PsiReferenceExpression extends PsiExpression, PsiJavaCodeReferenceElement {
    PsiExpression getQualifierExpression();
}
