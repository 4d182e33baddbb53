// Stand-in for IntelliJ IDEA's PsiMethodCallExpression: a method call.
package com.intellij.psi;

public interface PsiMethodCallExpression extends PsiCallExpression {
    PsiReferenceExpression getMethodExpression();
}
