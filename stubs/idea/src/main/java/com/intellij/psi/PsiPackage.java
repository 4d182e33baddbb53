// Stand-in for IntelliJ IDEA's PsiPackage: a Java package.
package com.intellij.psi;

public interface PsiPackage extends PsiElement {
    String getQualifiedName();
}
