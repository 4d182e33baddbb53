// Stand-in for IntelliJ IDEA's PsiType: a Java type.
package com.intellij.psi;

public abstract class PsiType {
    public abstract String getCanonicalText();

    // The canonical text without package and outer-class qualifiers, e.g. List<String>.
    public String getPresentableText() {
        return getCanonicalText().replaceAll("[\\w$]+\\.", "");
    }

    @Override
    public String toString() {
        return getCanonicalText();
    }
}
