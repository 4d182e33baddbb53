// Stand-in for IntelliJ IDEA's PsiModifierListOwner implementations: a declaration over a javac Element, with its modifier list.
package com.intellij.psi.impl.javac;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiModifier;
import com.intellij.psi.PsiModifierList;
import com.intellij.psi.PsiModifierListOwner;
import com.sun.source.util.TreePath;

import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.Element;
import javax.lang.model.element.Modifier;
import javax.lang.model.element.TypeElement;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

abstract class JDecl extends JElement implements PsiModifierListOwner {
    final Element e;
    private PsiModifierList modifiers;

    JDecl(JavacPsi psi, PsiElement parent, TreePath path, Element e) {
        super(psi, parent, path);
        this.e = e;
    }

    public String getName() {
        return e.getSimpleName().toString();
    }

    public PsiClass getContainingClass() {
        return e.getEnclosingElement() instanceof TypeElement t ? psi.classOf(t.asType()) : null;
    }

    // javac's modifiers include the implicit ones (e.g. public on interface members), as the platform's check does.
    @Override
    public boolean hasModifierProperty(String name) {
        Set<Modifier> set = e.getModifiers();
        return PsiModifier.PACKAGE_LOCAL.equals(name) ? Collections.disjoint(set, EnumSet.of(Modifier.PUBLIC, Modifier.PROTECTED, Modifier.PRIVATE))
                : set.stream().anyMatch(m -> m.toString().equals(name));
    }

    @Override
    public PsiModifierList getModifierList() {
        if (modifiers == null) {
            modifiers = new Modifiers();
        }
        return modifiers;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + ":" + getName();
    }

    private final class Modifiers extends JElement implements PsiModifierList {
        Modifiers() {
            // Without a tree path this list gives "" as text and 0 as offset; IntelliJ's modifier
            // list holds its source text.
            super(JDecl.this.psi, JDecl.this, null);
        }

        @Override
        public boolean hasModifierProperty(String name) {
            return JDecl.this.hasModifierProperty(name);
        }

        @Override
        public PsiAnnotation[] getAnnotations() {
            return e.getAnnotationMirrors().stream().map(a -> new Annotation(this, a)).toArray(PsiAnnotation[]::new);
        }
    }

    private static final class Annotation extends JElement implements PsiAnnotation {
        private final AnnotationMirror mirror;

        Annotation(Modifiers parent, AnnotationMirror mirror) {
            // With no tree path, getText gives "" here, where IntelliJ gives the annotation's
            // source, such as @Foo(1).
            super(parent.psi, parent, null);
            this.mirror = mirror;
        }

        @Override
        public String getQualifiedName() {
            return ((TypeElement) mirror.getAnnotationType().asElement()).getQualifiedName().toString();
        }

        @Override
        public String toString() {
            return "PsiAnnotation:" + getQualifiedName();
        }
    }
}
