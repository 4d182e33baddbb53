// Stand-in for IntelliJ IDEA's ModuleImpl: a module and its stored model (kinds type, file, content, source, lib).
package com.intellij.openapi.module.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ModelFile;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ModuleImpl implements Module {
    private final Project project;
    private final String name;
    public Map<String, List<String>> data;

    public ModuleImpl(Project project, String name, Map<String, List<String>> data) {
        this.project = project;
        this.name = name;
        this.data = data;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Project getProject() {
        return project;
    }

    // Writes the project's committed modules to .idea/modules.properties.
    public static void save(Project project) {
        Map<String, Map<String, List<String>>> model = new TreeMap<>();
        for (Module m : ModuleManager.getInstance(project).getModules()) {
            model.put(m.getName(), ((ModuleImpl) m).data);
        }
        ModelFile.save(project, "modules", model);
    }
}
