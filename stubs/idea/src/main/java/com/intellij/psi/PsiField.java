// Stand-in for IntelliJ IDEA's PsiField: a field of a class.
package com.intellij.psi;

public interface PsiField extends PsiMember, PsiVariable {
}
