// Stand-in for IntelliJ IDEA's PsiClassImpl / ClsClassImpl: a class from source or from a library class file (javac's TypeElement).
package com.intellij.psi.impl.javac;

import com.intellij.psi.JavaElementVisitor;
import com.intellij.psi.PsiAnonymousClass;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;
import com.sun.source.util.TreePath;

import javax.lang.model.element.ElementKind;
import javax.lang.model.element.NestingKind;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.TypeKind;
import javax.lang.model.util.Elements;
import java.util.Objects;
import java.util.stream.Stream;

class JClass extends JDecl implements PsiClass {
    private final TypeElement type;

    JClass(JavacPsi psi, PsiElement parent, TreePath path, TypeElement type) {
        super(psi, parent, path, type);
        this.type = type;
    }

    static JClass of(JavacPsi psi, PsiElement parent, TreePath path, TypeElement type) {
        return type.getNestingKind() == NestingKind.ANONYMOUS ? new Anon(psi, parent, path, type) : new JClass(psi, parent, path, type);
    }

    // A top-level library class sits in its jar folder.
    @Override
    public PsiElement getParent() {
        if (parent == null) {
            parent = psi.directory(type);
        }
        return parent;
    }

    @Override
    public String getQualifiedName() {
        NestingKind k = type.getNestingKind();
        return k == NestingKind.TOP_LEVEL || k == NestingKind.MEMBER ? type.getQualifiedName().toString() : null;
    }

    @Override
    public String getName() {
        return type.getNestingKind() == NestingKind.ANONYMOUS ? null : super.getName();
    }

    @Override
    public PsiClass getContainingClass() {
        return type.getNestingKind() == NestingKind.MEMBER ? super.getContainingClass() : null;
    }

    @Override
    public PsiClass getSuperClass() {
        return type.getSuperclass().getKind() != TypeKind.NONE ? psi.classOf(type.getSuperclass())
                : type.getKind().isInterface() ? psi.findClass("java.lang.Object") : null;
    }

    @Override
    public PsiClass[] getInterfaces() {
        return type.getInterfaces().stream().map(psi::classOf).filter(Objects::nonNull).toArray(PsiClass[]::new);
    }

    @Override
    public PsiMethod[] getMethods() {
        return members().filter(PsiMethod.class::isInstance).toArray(PsiMethod[]::new);
    }

    @Override
    public PsiField[] getFields() {
        return members().filter(PsiField.class::isInstance).toArray(PsiField[]::new);
    }

    // Declared methods and fields, without initializers and javac's generated ones (default constructor, values/valueOf, synthetic).
    private Stream<PsiElement> members() {
        return type.getEnclosedElements().stream().filter(m -> (m.getKind().isField() || m.getKind() == ElementKind.METHOD
                || m.getKind() == ElementKind.CONSTRUCTOR) && psi.elements.getOrigin(m) == Elements.Origin.EXPLICIT).map(psi::wrap);
    }

    @Override
    void visit(JavaElementVisitor visitor) {
        visitor.visitClass(this);
    }

    static final class Anon extends JClass implements PsiAnonymousClass {
        Anon(JavacPsi psi, PsiElement parent, TreePath path, TypeElement type) {
            super(psi, parent, path, type);
        }

        @Override
        void visit(JavaElementVisitor visitor) {
            visitor.visitAnonymousClass(this);
        }
    }
}
