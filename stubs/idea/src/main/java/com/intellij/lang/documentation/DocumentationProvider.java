// Stand-in for IntelliJ IDEA's DocumentationProvider: external documentation URLs of an element.
package com.intellij.lang.documentation;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface DocumentationProvider {
    default List<String> getUrlFor(PsiElement element, PsiElement originalElement) {
        return null;
    }
}
