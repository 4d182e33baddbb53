// Stand-in for IntelliJ IDEA's PsiMethodImpl / ClsMethodImpl: a method or constructor over javac's ExecutableElement.
package com.intellij.psi.impl.javac;

import com.intellij.psi.JavaElementVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiParameterList;
import com.intellij.psi.PsiType;
import com.sun.source.util.TreePath;

import javax.lang.model.element.ElementKind;
import javax.lang.model.element.ExecutableElement;

final class JMethod extends JDecl implements PsiMethod {
    private final ExecutableElement method;
    private PsiParameterList params;

    JMethod(JavacPsi psi, PsiElement parent, TreePath path, ExecutableElement method) {
        super(psi, parent, path, method);
        this.method = method;
    }

    private boolean isConstructor() {
        return method.getKind() == ElementKind.CONSTRUCTOR;
    }

    @Override
    public String getName() {
        return isConstructor() ? method.getEnclosingElement().getSimpleName().toString() : super.getName();
    }

    @Override
    public PsiType getReturnType() {
        return isConstructor() ? null : psi.type(method.getReturnType());
    }

    @Override
    public PsiParameterList getParameterList() {
        if (params == null) {
            params = new Params();
        }
        return params;
    }

    @Override
    void visit(JavaElementVisitor visitor) {
        visitor.visitMethod(this);
    }

    private final class Params extends JElement implements PsiParameterList {
        private final PsiParameter[] all;

        Params() {
            super(JMethod.this.psi, JMethod.this, null);
            all = method.getParameters().stream().map(p -> new JVar.Param(psi, this, p)).toArray(PsiParameter[]::new);
        }

        @Override
        public PsiParameter[] getParameters() {
            return all;
        }
    }
}
