// Stand-in for IntelliJ IDEA's Java PSI elements: the base of the javac-backed ones (a tree path; none for class-file elements).
package com.intellij.psi.impl.javac;

import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaElementVisitor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.PsiElementBase;
import com.sun.source.util.TreePath;

abstract class JElement extends PsiElementBase {
    final JavacPsi psi;
    final TreePath path;
    PsiElement parent;

    JElement(JavacPsi psi, PsiElement parent, TreePath path) {
        this.psi = psi;
        this.parent = parent;
        this.path = path;
    }

    @Override
    public Project getProject() {
        return psi.project;
    }

    @Override
    public PsiElement getParent() {
        return parent;
    }

    @Override
    public PsiElement[] getChildren() {
        return psi.children(this);
    }

    @Override
    public int getTextOffset() {
        // Gives the tree's start, which for a declaration is its first modifier or annotation;
        // IntelliJ gives a class's or method's name offset.
        return path == null ? 0 : Math.max(0, (int) psi.positions.getStartPosition(path.getCompilationUnit(), path.getLeaf()));
    }

    // Clamped, as broken code can leave javac's positions unknown.
    int end() {
        return Math.max(getTextOffset(), (int) psi.positions.getEndPosition(path.getCompilationUnit(), path.getLeaf()));
    }

    @Override
    public String getText() {
        return path == null ? "" : getContainingFile().getText().substring(getTextOffset(), end());
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        if (visitor instanceof JavaElementVisitor v) {
            visit(v);
        } else {
            visitor.visitElement(this);
        }
    }

    void visit(JavaElementVisitor visitor) {
        visitor.visitElement(this);
    }

    @Override
    public String toString() {
        // Names the stub class, as in Call:foo(), where IntelliJ names the PSI type, as in
        // PsiMethodCallExpression:foo().
        return getClass().getSimpleName() + ":" + getText();
    }

    // A name token inside a reference (the platform's PsiIdentifier).
    static final class Token extends PsiElementBase {
        private final PsiElement parent;
        private final int offset;
        private final String text;

        Token(PsiElement parent, int offset, String text) {
            this.parent = parent;
            this.offset = offset;
            this.text = text;
        }

        @Override
        public Project getProject() {
            return parent.getProject();
        }

        @Override
        public PsiElement getParent() {
            return parent;
        }

        @Override
        public int getTextOffset() {
            return offset;
        }

        @Override
        public String getText() {
            return text;
        }

        @Override
        public String toString() {
            return "PsiIdentifier:" + text;
        }
    }
}
