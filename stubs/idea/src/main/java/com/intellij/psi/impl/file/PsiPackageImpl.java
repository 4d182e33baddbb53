// Stand-in for IntelliJ IDEA's PsiPackageImpl: a package by its qualified name ("" for the default package).
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.impl.PsiElementBase;

/**
 * Without equals, two objects for one package differ; IntelliJ's packages compare equal by
 * qualified name.
 */
public class PsiPackageImpl extends PsiElementBase implements PsiPackage {
    private final Project project;
    private final String qualifiedName;

    public PsiPackageImpl(Project project, String qualifiedName) {
        this.project = project;
        this.qualifiedName = qualifiedName;
    }

    @Override
    public String getQualifiedName() {
        return qualifiedName;
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiPackage getParent() {
        int dot = qualifiedName.lastIndexOf('.');
        return qualifiedName.isEmpty() ? null : new PsiPackageImpl(project, dot < 0 ? "" : qualifiedName.substring(0, dot));
    }

    @Override
    public String toString() {
        return "PsiPackage:" + qualifiedName;
    }
}
