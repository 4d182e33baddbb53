// Stand-in for IntelliJ IDEA's expression PSI: an expression as javac attributed it (reference, method call, new, or other).
package com.intellij.psi.impl.javac;

import com.intellij.psi.JavaElementVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiExpression;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.PsiMethodCallExpression;
import com.intellij.psi.PsiNewExpression;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceExpression;
import com.intellij.psi.PsiType;
import com.sun.source.tree.IdentifierTree;
import com.sun.source.tree.MemberSelectTree;
import com.sun.source.tree.NewClassTree;
import com.sun.source.tree.Tree;
import com.sun.source.util.TreePath;

class JExpr extends JElement implements PsiExpression {
    JExpr(JavacPsi psi, PsiElement parent, TreePath path) {
        super(psi, parent, path);
    }

    @Override
    public PsiType getType() {
        return psi.type(psi.trees.getTypeMirror(path));
    }

    @Override
    void visit(JavaElementVisitor visitor) {
        visitor.visitExpression(this);
    }

    // A name, qualified or not: a variable, a field, a class or package in a qualifier, or a called method's name.
    static final class Ref extends JExpr implements PsiReferenceExpression {
        Ref(JavacPsi psi, PsiElement parent, TreePath path) {
            super(psi, parent, path);
        }

        static String name(Tree t) {
            return (t instanceof MemberSelectTree s ? s.getIdentifier() : ((IdentifierTree) t).getName()).toString();
        }

        @Override
        public PsiReference getReference() {
            return this;
        }

        // A class, method or field; null for locals, parameters and packages.
        @Override
        public PsiElement resolve() {
            return psi.wrap(psi.trees.getElement(path));
        }

        @Override
        public PsiExpression getQualifierExpression() {
            PsiElement[] kids = getChildren();
            return path.getLeaf() instanceof MemberSelectTree && kids.length > 0 && kids[0] instanceof PsiExpression q ? q : null;
        }

        @Override
        public PsiElement getReferenceNameElement() {
            String name = name(path.getLeaf());
            return new Token(this, end() - name.length(), name);
        }

        @Override
        void visit(JavaElementVisitor visitor) {
            visitor.visitReferenceExpression(this);
        }
    }

    static final class Call extends JExpr implements PsiMethodCallExpression {
        Call(JavacPsi psi, PsiElement parent, TreePath path) {
            super(psi, parent, path);
        }

        @Override
        public PsiReferenceExpression getMethodExpression() {
            return (PsiReferenceExpression) getChildren()[0];
        }

        @Override
        public PsiMethod resolveMethod() {
            return getMethodExpression().resolve() instanceof PsiMethod m ? m : null;
        }

        @Override
        void visit(JavaElementVisitor visitor) {
            visitor.visitMethodCallExpression(this);
        }
    }

    static final class New extends JExpr implements PsiNewExpression {
        New(JavacPsi psi, PsiElement parent, TreePath path) {
            super(psi, parent, path);
        }

        // With an anonymous body, the base class's type (as the platform gives it), not the anonymous one.
        @Override
        public PsiType getType() {
            NewClassTree t = (NewClassTree) path.getLeaf();
            return t.getClassBody() == null ? super.getType() : psi.type(psi.trees.getTypeMirror(new TreePath(path, t.getIdentifier())));
        }

        @Override
        public PsiMethod resolveMethod() {
            return psi.wrap(psi.trees.getElement(path)) instanceof PsiMethod m ? m : null;
        }

        @Override
        void visit(JavaElementVisitor visitor) {
            visitor.visitNewExpression(this);
        }
    }
}
