// Stand-in for IntelliJ IDEA's PsiFieldImpl / ClsFieldImpl / PsiParameterImpl: a field or parameter over javac's VariableElement.
package com.intellij.psi.impl.javac;

import com.intellij.psi.JavaElementVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiParameter;
import com.intellij.psi.PsiType;
import com.intellij.psi.PsiVariable;
import com.sun.source.util.TreePath;

import javax.lang.model.element.ExecutableElement;
import javax.lang.model.element.VariableElement;

abstract class JVar extends JDecl implements PsiVariable {
    JVar(JavacPsi psi, PsiElement parent, TreePath path, VariableElement var) {
        super(psi, parent, path, var);
    }

    @Override
    public PsiType getType() {
        return psi.type(e.asType());
    }

    @Override
    void visit(JavaElementVisitor visitor) {
        visitor.visitVariable(this);
    }

    static final class Field extends JVar implements PsiField {
        Field(JavacPsi psi, PsiElement parent, TreePath path, VariableElement var) {
            super(psi, parent, path, var);
        }

        @Override
        void visit(JavaElementVisitor visitor) {
            visitor.visitField(this);
        }
    }

    static final class Param extends JVar implements PsiParameter {
        Param(JavacPsi psi, PsiElement parent, VariableElement var) {
            super(psi, parent, null, var);
        }

        // The last parameter of a varargs method has an ellipsis type (String...), as PsiEllipsisType.
        @Override
        public PsiType getType() {
            PsiType type = super.getType();
            ExecutableElement m = (ExecutableElement) e.getEnclosingElement();
            if (!m.isVarArgs() || m.getParameters().get(m.getParameters().size() - 1) != e) {
                return type;
            }
            String text = type.getCanonicalText().replaceFirst("\\[]$", "...");
            // Only the text is carried; IntelliJ's PsiEllipsisType is also an array type with a
            // component type.
            return new PsiType() {
                @Override
                public String getCanonicalText() {
                    return text;
                }
            };
        }
    }
}
