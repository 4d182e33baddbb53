// Stand-in for IntelliJ IDEA's com.intellij.util.Url: a parsed URL.
package com.intellij.util;

public interface Url {
    String toExternalForm();
}
