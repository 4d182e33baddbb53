// Stand-in for IntelliJ IDEA's Project: a project folder with per-project services.
package com.intellij.openapi.project;

import com.intellij.openapi.Disposable;

public interface Project extends Disposable {
    String getName();

    String getBasePath();

    boolean isDisposed();

    <T> T getService(Class<T> serviceClass);
}
