// Stand-in for IntelliJ IDEA's PersistentStateComponent: a service whose state is saved in the config folder.
package com.intellij.openapi.components;

/**
 * Lacks IntelliJ's default noStateLoaded().
 */
public interface PersistentStateComponent<T> {
    T getState();

    void loadState(T state);
}
