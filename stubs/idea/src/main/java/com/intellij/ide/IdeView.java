// Stand-in for IntelliJ IDEA's com.intellij.ide.IdeView: the directories selected in the project view.
package com.intellij.ide;

import com.intellij.psi.PsiDirectory;

public interface IdeView {
    PsiDirectory[] getDirectories();

    PsiDirectory getOrChooseDirectory();
}
