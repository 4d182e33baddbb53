// Stand-in for IntelliJ IDEA's ModulesProvider: the modules a wizard works with.
package com.intellij.openapi.roots.ui.configuration;

import com.intellij.openapi.module.Module;

public interface ModulesProvider {
    ModulesProvider EMPTY_MODULES_PROVIDER = () -> new Module[0];

    Module[] getModules();
}
