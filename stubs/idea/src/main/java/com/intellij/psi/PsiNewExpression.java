// Stand-in for IntelliJ IDEA's PsiNewExpression: an instance creation.
package com.intellij.psi;

public interface PsiNewExpression extends PsiCallExpression {
}
