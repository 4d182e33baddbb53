// Stand-in for IntelliJ IDEA's SourceFolder: a source root inside a content entry.
package com.intellij.openapi.roots;

public interface SourceFolder {
    String getUrl();
}
