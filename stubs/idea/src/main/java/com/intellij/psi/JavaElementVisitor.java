// Stand-in for IntelliJ IDEA's JavaElementVisitor: the Java visit methods, falling through as the platform's do.
package com.intellij.psi;

public abstract class JavaElementVisitor extends PsiElementVisitor {
    public void visitClass(PsiClass aClass) {
        visitElement(aClass);
    }

    public void visitAnonymousClass(PsiAnonymousClass aClass) {
        visitClass(aClass);
    }

    public void visitMethod(PsiMethod method) {
        visitElement(method);
    }

    public void visitField(PsiField field) {
        visitVariable(field);
    }

    public void visitVariable(PsiVariable variable) {
        visitElement(variable);
    }

    public void visitExpression(PsiExpression expression) {
        visitElement(expression);
    }

    public void visitCallExpression(PsiCallExpression callExpression) {
        visitExpression(callExpression);
    }

    public void visitMethodCallExpression(PsiMethodCallExpression expression) {
        visitCallExpression(expression);
    }

    public void visitNewExpression(PsiNewExpression expression) {
        visitCallExpression(expression);
    }

    public void visitReferenceElement(PsiJavaCodeReferenceElement reference) {
        visitElement(reference);
    }

    // Empty in the platform too: each visitor decides (BaseInspectionVisitor goes to visitExpression).
    public void visitReferenceExpression(PsiReferenceExpression expression) {
    }
}
