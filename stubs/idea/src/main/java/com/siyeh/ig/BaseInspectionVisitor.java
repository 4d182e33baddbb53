// Stand-in for InspectionGadgets' BaseInspectionVisitor: a Java visitor whose reference expressions go to visitExpression.
package com.siyeh.ig;

import com.intellij.psi.JavaElementVisitor;
import com.intellij.psi.PsiReferenceExpression;

public abstract class BaseInspectionVisitor extends JavaElementVisitor {
    @Override
    public void visitReferenceExpression(PsiReferenceExpression expression) {
        visitExpression(expression);
    }
}
