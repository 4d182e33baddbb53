// Stand-in for IntelliJ IDEA's ModuleManager: the project's modules, kept in .idea/modules.properties.
package com.intellij.openapi.module;

import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ModelFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ModuleManager {
    private final Project project;
    private final Map<String, Module> modules = new TreeMap<>();

    public ModuleManager(Project project) {
        this.project = project;
        ModelFile.load(project, "modules").forEach((name, data) -> modules.put(name, new ModuleImpl(project, name, data)));
    }

    public static ModuleManager getInstance(Project project) {
        return project.getService(ModuleManager.class);
    }

    public Module[] getModules() {
        return modules.values().toArray(new Module[0]);
    }

    public Module findModuleByName(String name) {
        return modules.get(name);
    }

    public ModifiableModuleModel getModifiableModel() {
        List<Module> added = new ArrayList<>();
        return new ModifiableModuleModel() {
            @Override
            public Module newModule(String filePath, String moduleTypeId) {
                Map<String, List<String>> data = new HashMap<>();
                data.put("file", new ArrayList<>(List.of(filePath)));
                data.put("type", new ArrayList<>(List.of(moduleTypeId)));
                Module m = new ModuleImpl(project, new File(filePath).getName().replaceFirst("\\.iml$", ""), data);
                added.add(m);
                return m;
            }

            @Override
            public void commit() {
                added.forEach(m -> modules.put(m.getName(), m));
                ModuleImpl.save(project);
            }
        };
    }
}
