// Stand-in for IntelliJ IDEA's PsiJavaFileImpl: a Java source file's tree (made concrete by the javac-backed PSI).
package com.intellij.psi.impl.source;

import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.PsiElementBase;

public abstract class PsiJavaFileImpl extends PsiElementBase implements PsiFile {
}
