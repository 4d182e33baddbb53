// Stand-in for IntelliJ IDEA's ProblemDescriptor: one reported problem (getDescriptionTemplate is CommonProblemDescriptor's).
package com.intellij.codeInspection;

import com.intellij.psi.PsiElement;

public interface ProblemDescriptor {
    PsiElement getPsiElement();

    String getDescriptionTemplate();

    ProblemHighlightType getHighlightType();
}
