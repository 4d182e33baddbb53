// Stand-in for IntelliJ IDEA's ModuleWithNameAlreadyExists: a module name is taken.
package com.intellij.openapi.module;

public class ModuleWithNameAlreadyExists extends Exception {
    /**
     * moduleName is dropped; IntelliJ keeps it for getModuleName.
     */
    public ModuleWithNameAlreadyExists(String message, String moduleName) {
        super(message);
    }
}
