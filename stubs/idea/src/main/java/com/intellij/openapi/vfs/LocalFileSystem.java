// Stand-in for IntelliJ IDEA's LocalFileSystem: finds existing local files (nothing to refresh).
package com.intellij.openapi.vfs;

import java.io.File;
import java.nio.file.Path;

public abstract class LocalFileSystem {
    private static final LocalFileSystem INSTANCE = new LocalFileSystem() {
    };

    public static LocalFileSystem getInstance() {
        return INSTANCE;
    }

    public VirtualFile findFileByIoFile(File file) {
        return file.exists() ? new VirtualFile(file) : null;
    }

    public VirtualFile findFileByPath(String path) {
        return findFileByIoFile(new File(path));
    }

    public VirtualFile findFileByNioFile(Path file) {
        return findFileByIoFile(file.toFile());
    }

    public VirtualFile refreshAndFindFileByIoFile(File file) {
        return findFileByIoFile(file);
    }

    public VirtualFile refreshAndFindFileByPath(String path) {
        return findFileByPath(path);
    }

    public VirtualFile refreshAndFindFileByNioFile(Path file) {
        return findFileByNioFile(file);
    }
}
