// Stand-in for IntelliJ IDEA's ThrowableRunnable: a runnable that may throw E.
package com.intellij.util;

public interface ThrowableRunnable<E extends Throwable> {
    void run() throws E;
}
