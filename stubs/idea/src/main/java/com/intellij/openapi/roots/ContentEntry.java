// Stand-in for IntelliJ IDEA's ContentEntry: a content root of a module and its source folders.
package com.intellij.openapi.roots;

import com.intellij.openapi.vfs.VirtualFile;

public interface ContentEntry {
    String getUrl();

    SourceFolder addSourceFolder(VirtualFile file, boolean isTestSource, String packagePrefix);
}
