// Stand-in for IntelliJ IDEA's ModuleTypeManager: the registered module types by id (Java built in).
package com.intellij.openapi.module;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ModuleTypeManager {
    private static final ModuleTypeManager INSTANCE = new ModuleTypeManager() {
    };
    private final Map<String, ModuleType<?>> types = new LinkedHashMap<>();

    {
        registerModuleType(new JavaModuleType());
    }

    public static ModuleTypeManager getInstance() {
        return INSTANCE;
    }

    public void registerModuleType(ModuleType<?> type) {
        types.put(type.getId(), type);
    }

    public ModuleType<?>[] getRegisteredTypes() {
        return types.values().toArray(new ModuleType<?>[0]);
    }

    public ModuleType<?> findByID(String moduleTypeId) {
        // Unknown ids give null; IntelliJ returns a placeholder type.
        return types.get(moduleTypeId);
    }
}
