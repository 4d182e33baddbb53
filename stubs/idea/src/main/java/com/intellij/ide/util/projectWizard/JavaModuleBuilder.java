// Stand-in for IntelliJ IDEA's JavaModuleBuilder: a module with its content root and source folders.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.module.JavaModuleType;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class JavaModuleBuilder extends ModuleBuilder {
    private List<Pair<String, String>> mySourcePaths;

    @Override
    public ModuleType<JavaModuleBuilder> getModuleType() {
        return JavaModuleType.getModuleType();
    }

    public void addSourcePath(Pair<String, String> sourcePathInfo) {
        if (mySourcePaths == null) {
            mySourcePaths = new ArrayList<>();
        }
        mySourcePaths.add(sourcePathInfo);
    }

    // Without added paths the module gets <content root>/src.
    public List<Pair<String, String>> getSourcePaths() {
        return mySourcePaths != null ? mySourcePaths : List.of(new Pair<>(getContentEntryPath() + "/src", ""));
    }

    @Override
    public void setupRootModel(ModifiableRootModel rootModel) throws ConfigurationException {
        ContentEntry contentEntry = doAddContentEntry(rootModel);
        if (contentEntry != null) {
            for (Pair<String, String> sourcePath : getSourcePaths()) {
                new File(sourcePath.first).mkdirs();
                VirtualFile sourceRoot = LocalFileSystem.getInstance().refreshAndFindFileByPath(sourcePath.first);
                if (sourceRoot != null) {
                    contentEntry.addSourceFolder(sourceRoot, false, sourcePath.second);
                }
            }
        }
    }
}
