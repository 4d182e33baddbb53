// Stand-in for IntelliJ IDEA's WriteAction: runs a model change inline, as Application.runWriteAction does.
package com.intellij.openapi.application;

import com.intellij.util.ThrowableRunnable;

public final class WriteAction {
    public static <E extends Throwable> void run(ThrowableRunnable<E> action) throws E {
        action.run();
    }
}
