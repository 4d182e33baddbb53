// Stand-in for IntelliJ IDEA's CompletionParameters: where completion was invoked.
package com.intellij.codeInsight.completion;

import com.intellij.psi.PsiElement;

public final class CompletionParameters {
    private final PsiElement position;

    public CompletionParameters(PsiElement position) {
        this.position = position;
    }

    public PsiElement getPosition() {
        return position;
    }
}
