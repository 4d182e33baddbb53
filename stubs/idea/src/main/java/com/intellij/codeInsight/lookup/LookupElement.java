// Stand-in for IntelliJ IDEA's LookupElement: one completion item.
package com.intellij.codeInsight.lookup;

import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.Set;

public abstract class LookupElement {
    public abstract String getLookupString();

    public Set<String> getAllLookupStrings() {
        return Collections.singleton(getLookupString());
    }

    public Object getObject() {
        return this;
    }

    public PsiElement getPsiElement() {
        Object o = getObject();
        return o instanceof PsiElement ? (PsiElement) o : null;
    }

    public void renderElement(LookupElementPresentation presentation) {
        presentation.setItemText(getLookupString());
    }

    @Override
    public String toString() {
        return getLookupString();
    }
}
