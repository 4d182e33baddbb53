// Stand-in for IntelliJ IDEA's VirtualFileManager: finds local files by file:// URL or path.
package com.intellij.openapi.vfs;

import java.nio.file.Path;

public abstract class VirtualFileManager {
    private static final VirtualFileManager INSTANCE = new VirtualFileManager() {
    };

    public static VirtualFileManager getInstance() {
        return INSTANCE;
    }

    public static String extractPath(String url) {
        int i = url.indexOf("://");
        return i < 0 ? url : url.substring(i + 3);
    }

    public VirtualFile findFileByUrl(String url) {
        return url.startsWith("file://") ? LocalFileSystem.getInstance().findFileByPath(extractPath(url)) : null;
    }

    public VirtualFile findFileByNioPath(Path path) {
        return LocalFileSystem.getInstance().findFileByNioFile(path);
    }
}
