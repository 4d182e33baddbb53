// Stand-in for IntelliJ IDEA's PsiElementBase: plain defaults for elements without source text.
package com.intellij.psi.impl;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;

public abstract class PsiElementBase implements PsiElement {
    @Override
    public PsiReference getReference() {
        return null;
    }

    @Override
    public PsiElement[] getChildren() {
        return EMPTY_ARRAY;
    }

    @Override
    public PsiFile getContainingFile() {
        PsiElement parent = getParent();
        return parent == null ? null : parent.getContainingFile();
    }

    @Override
    public String getText() {
        return "";
    }

    @Override
    public int getTextOffset() {
        return 0;
    }

    @Override
    public void accept(PsiElementVisitor visitor) {
        visitor.visitElement(this);
    }
}
