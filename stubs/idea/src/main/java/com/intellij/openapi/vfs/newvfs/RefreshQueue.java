// Stand-in for IntelliJ IDEA's RefreshQueue: files are read straight from disk, so a refresh only runs its finish step.
package com.intellij.openapi.vfs.newvfs;

import com.intellij.openapi.vfs.VirtualFile;

public abstract class RefreshQueue {
    private static final RefreshQueue INSTANCE = new RefreshQueue() {
    };

    public static RefreshQueue getInstance() {
        return INSTANCE;
    }

    public final void refresh(boolean async, boolean recursive, Runnable finishRunnable, VirtualFile... files) {
        // Runs the finish step at once; IntelliJ runs it after the refresh, and later if async.
        if (finishRunnable != null) {
            finishRunnable.run();
        }
    }
}
