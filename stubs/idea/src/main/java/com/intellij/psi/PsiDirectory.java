// Stand-in for IntelliJ IDEA's PsiDirectory: a folder of the project (see impl.file.PsiDirectoryImpl).
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;

public interface PsiDirectory extends PsiNamedElement {
    VirtualFile getVirtualFile();
}
