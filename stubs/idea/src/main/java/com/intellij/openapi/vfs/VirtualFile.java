// Stand-in for IntelliJ IDEA's VirtualFile: a java.io.File of the local file system (no cache to refresh).
package com.intellij.openapi.vfs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.stream.Stream;

public class VirtualFile {
    private final File file;

    public VirtualFile(File file) {
        this.file = file.toPath().toAbsolutePath().normalize().toFile();
    }

    public String getName() {
        return file.getName();
    }

    public String getPath() {
        return file.getPath().replace('\\', '/');
    }

    public String getCanonicalPath() {
        return getPath();
    }

    public String getUrl() {
        return "file://" + getPath();
    }

    public String getPresentableUrl() {
        return file.getPath();
    }

    public boolean isDirectory() {
        return file.isDirectory();
    }

    public boolean exists() {
        return file.exists();
    }

    public boolean isValid() {
        return file.exists();
    }

    public VirtualFile getParent() {
        File parent = file.getParentFile();
        return parent == null ? null : new VirtualFile(parent);
    }

    public VirtualFile[] getChildren() {
        File[] children = file.listFiles();
        return children == null ? new VirtualFile[0] : Arrays.stream(children).sorted().map(VirtualFile::new).toArray(VirtualFile[]::new);
    }

    public VirtualFile findChild(String name) {
        return LocalFileSystem.getInstance().findFileByIoFile(new File(file, name));
    }

    public VirtualFile findFileByRelativePath(String relPath) {
        return LocalFileSystem.getInstance().findFileByIoFile(new File(file, relPath));
    }

    public Path toNioPath() {
        return file.toPath();
    }

    public void refresh(boolean asynchronous, boolean recursive) {
        refresh(asynchronous, recursive, null);
    }

    /**
     * postRunnable runs at once on the calling thread, even when asynchronous, unlike IntelliJ
     * IDEA, which runs it after the refresh.
     */
    public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
        if (postRunnable != null) {
            postRunnable.run();
        }
    }

    public byte[] contentsToByteArray() throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    public InputStream getInputStream() throws IOException {
        return new FileInputStream(file);
    }

    /**
     * requestor is ignored and no write action is needed, unlike IntelliJ IDEA, which requires
     * one.
     */
    public OutputStream getOutputStream(Object requestor) throws IOException {
        return new FileOutputStream(file);
    }

    public VirtualFile createChildData(Object requestor, String name) throws IOException {
        File child = new File(file, name);
        if (!child.createNewFile()) {
            throw new IOException("File already exists: " + child);
        }
        return new VirtualFile(child);
    }

    public VirtualFile createChildDirectory(Object requestor, String name) throws IOException {
        File child = new File(file, name);
        if (!child.mkdir()) {
            throw new IOException("Cannot create directory: " + child);
        }
        return new VirtualFile(child);
    }

    public void delete(Object requestor) throws IOException {
        try (Stream<Path> s = Files.walk(file.toPath())) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(p);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VirtualFile && ((VirtualFile) o).file.equals(file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return getUrl();
    }
}
