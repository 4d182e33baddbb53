// Stand-in for IntelliJ IDEA's PsiAnonymousClass: the body of an anonymous class.
package com.intellij.psi;

public interface PsiAnonymousClass extends PsiClass {
}
