// Stand-in for IntelliJ IDEA's PsiClassType: a class type that resolves to its class.
package com.intellij.psi;

public abstract class PsiClassType extends PsiType {
    public abstract PsiClass resolve();
}
