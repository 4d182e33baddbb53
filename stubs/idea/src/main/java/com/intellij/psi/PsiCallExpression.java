// Stand-in for IntelliJ IDEA's PsiCallExpression: a method call or a new expression (resolveMethod is PsiCall's).
package com.intellij.psi;

public interface PsiCallExpression extends PsiExpression {
    PsiMethod resolveMethod();
}
