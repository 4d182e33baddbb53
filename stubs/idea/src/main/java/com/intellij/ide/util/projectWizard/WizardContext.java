// Stand-in for IntelliJ IDEA's WizardContext: what the new-project wizard steps share.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.Key;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class WizardContext {
    private final Project myProject;
    private final Map<Key<?>, Object> myUserData = new HashMap<>();
    private String myProjectName;
    private Path myProjectDirectory;
    private Sdk myProjectJdk;

    public WizardContext(Project project, Disposable parentDisposable) {
        myProject = project;
    }

    public Project getProject() {
        return myProject;
    }

    public boolean isCreatingNewProject() {
        return myProject == null;
    }

    @SuppressWarnings("unchecked")
    public <T> T getUserData(Key<T> key) {
        return (T) myUserData.get(key);
    }

    public <T> void putUserData(Key<T> key, T value) {
        myUserData.put(key, value);
    }

    public String getProjectName() {
        return myProjectName;
    }

    public void setProjectName(String projectName) {
        myProjectName = projectName;
    }

    public String getProjectFileDirectory() {
        return myProjectDirectory == null ? null : myProjectDirectory.toString().replace('\\', '/');
    }

    /**
     * This stub drops userChosen. IntelliJ records whether the user set the folder.
     */
    public void setProjectFileDirectory(Path path, boolean userChosen) {
        myProjectDirectory = path;
    }

    public Sdk getProjectJdk() {
        return myProjectJdk;
    }

    public void setProjectJdk(Sdk jdk) {
        myProjectJdk = jdk;
    }
}
