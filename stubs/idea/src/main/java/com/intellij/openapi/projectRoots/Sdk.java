// Stand-in for IntelliJ IDEA's Sdk: a JDK on this computer.
package com.intellij.openapi.projectRoots;

public interface Sdk {
    String getName();

    String getHomePath();

    String getVersionString();
}
