// Stand-in for IntelliJ IDEA's PsiFile: the tree of one file.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiNamedElement {
    VirtualFile getVirtualFile();
}
