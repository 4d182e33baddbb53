// Stand-in for IntelliJ IDEA's FileEditorManager: records the files opened in a project's editor in the event log.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.application.IdeEventLog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public abstract class FileEditorManager {
    private static final Map<Project, FileEditorManager> MANAGERS = Collections.synchronizedMap(new WeakHashMap<>());
    private final Set<VirtualFile> openFiles = new LinkedHashSet<>();

    public static FileEditorManager getInstance(Project project) {
        return MANAGERS.computeIfAbsent(project, p -> new FileEditorManager() {
        });
    }

    /**
     * Only records the file; focusEditor is ignored and no editor is shown.
     */
    public synchronized void openFile(VirtualFile file, boolean focusEditor) {
        openFiles.add(file);
        IdeEventLog.add("open", file.getPath());
    }

    public synchronized VirtualFile[] getOpenFiles() {
        return openFiles.toArray(new VirtualFile[0]);
    }
}
