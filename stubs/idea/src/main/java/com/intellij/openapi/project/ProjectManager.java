// Stand-in for IntelliJ IDEA's ProjectManager: opens project folders and tells the listeners.
package com.intellij.openapi.project;

import com.intellij.openapi.project.impl.ProjectImpl;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ProjectManager {
    private static final ProjectManager INSTANCE = new ProjectManager() {
    };
    private final List<Project> open = new CopyOnWriteArrayList<>();
    private final List<ProjectManagerListener> listeners = new CopyOnWriteArrayList<>();

    public static ProjectManager getInstance() {
        return INSTANCE;
    }

    public Project[] getOpenProjects() {
        return open.toArray(new Project[0]);
    }

    public void addProjectManagerListener(ProjectManagerListener listener) {
        listeners.add(listener);
    }

    // Opens the folder as a project, creating its .idea/ model folder on first open.
    public Project loadAndOpen(String path) {
        new File(path, ".idea").mkdirs();
        Project project = new ProjectImpl(path);
        open.add(project);
        listeners.forEach(l -> l.projectOpened(project));
        return project;
    }

    /**
     * Always closes and returns true; no listener can veto it as in IntelliJ.
     */
    public boolean closeProject(Project project) {
        listeners.forEach(l -> l.projectClosing(project));
        open.remove(project);
        listeners.forEach(l -> l.projectClosed(project));
        project.dispose();
        return true;
    }
}
