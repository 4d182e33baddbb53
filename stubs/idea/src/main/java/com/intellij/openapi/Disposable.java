// Stand-in for IntelliJ IDEA's com.intellij.openapi.Disposable: an object with a dispose step.
package com.intellij.openapi;

public interface Disposable {
    void dispose();
}
