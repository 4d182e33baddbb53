// Stand-in for IntelliJ IDEA's ModifiableModuleModel: new modules join the project on commit.
package com.intellij.openapi.module;

public interface ModifiableModuleModel {
    Module newModule(String filePath, String moduleTypeId);

    void commit();
}
