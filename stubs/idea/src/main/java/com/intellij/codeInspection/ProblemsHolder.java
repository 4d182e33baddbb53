// Stand-in for IntelliJ IDEA's ProblemsHolder: collects the problems an inspection reports on one file.
package com.intellij.codeInspection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

public class ProblemsHolder {
    private final Project project;
    private final PsiFile file;
    private final boolean onTheFly;
    private final List<ProblemDescriptor> results = new ArrayList<>();

    // The platform's takes an InspectionManager (which knows the project).
    public ProblemsHolder(Project project, PsiFile file, boolean onTheFly) {
        this.project = project;
        this.file = file;
        this.onTheFly = onTheFly;
    }

    public void registerProblem(PsiElement psiElement, String descriptionTemplate, ProblemHighlightType highlightType) {
        results.add(new Problem(psiElement, descriptionTemplate, highlightType));
    }

    public List<ProblemDescriptor> getResults() {
        return results;
    }

    public Project getProject() {
        return project;
    }

    public PsiFile getFile() {
        return file;
    }

    public boolean isOnTheFly() {
        return onTheFly;
    }

    private record Problem(PsiElement getPsiElement, String getDescriptionTemplate, ProblemHighlightType getHighlightType)
        implements ProblemDescriptor {
    }
}
