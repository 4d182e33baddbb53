// Stand-in for IntelliJ IDEA's JavaModuleType: the Java module type.
package com.intellij.openapi.module;

import com.intellij.ide.util.projectWizard.JavaModuleBuilder;

import javax.swing.Icon;
import javax.swing.UIManager;

public class JavaModuleType extends ModuleType<JavaModuleBuilder> {
    public JavaModuleType() {
        this("JAVA_MODULE");
    }

    protected JavaModuleType(String moduleType) {
        super(moduleType);
    }

    @SuppressWarnings("unchecked")
    public static ModuleType<JavaModuleBuilder> getModuleType() {
        return (ModuleType<JavaModuleBuilder>) ModuleTypeManager.getInstance().findByID("JAVA_MODULE");
    }

    @Override
    public JavaModuleBuilder createModuleBuilder() {
        return new JavaModuleBuilder();
    }

    @Override
    public String getName() {
        return "Java";
    }

    @Override
    public String getDescription() {
        return "Java module";
    }

    @Override
    public Icon getNodeIcon(boolean isOpened) {
        return UIManager.getIcon("FileView.directoryIcon");
    }

    // Every module compiles against the running JDK, which has java.lang.Object.
    public static boolean isValidJavaSdk(Module module) {
        // IntelliJ looks java.lang.Object up in the module's scope instead.
        return true;
    }
}
