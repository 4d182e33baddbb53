// Stand-in for IntelliJ IDEA's PsiParameter: a method parameter.
package com.intellij.psi;

public interface PsiParameter extends PsiVariable {
}
