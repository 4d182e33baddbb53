// Stand-in for IntelliJ IDEA's RootModelImpl: a module's root model over its stored data; commit saves it.
package com.intellij.openapi.roots.impl;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.impl.ModuleImpl;
import com.intellij.openapi.project.impl.ModelFile;
import com.intellij.openapi.roots.ContentEntry;
import com.intellij.openapi.roots.ModifiableRootModel;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.OrderEnumerator;
import com.intellij.openapi.roots.SourceFolder;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTablesRegistrar;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class RootModelImpl extends ModuleRootManager implements ModifiableRootModel {
    private final ModuleImpl module;
    private final Map<String, List<String>> data;

    public RootModelImpl(ModuleImpl module, Map<String, List<String>> data) {
        this.module = module;
        this.data = data;
    }

    private List<String> list(String kind) {
        return data.computeIfAbsent(kind, k -> new ArrayList<>());
    }

    private VirtualFile[] files(String kind) {
        return list(kind).stream().map(VirtualFileManager.getInstance()::findFileByUrl).filter(Objects::nonNull).toArray(VirtualFile[]::new);
    }

    @Override
    public Module getModule() {
        return module;
    }

    @Override
    public ContentEntry[] getContentEntries() {
        return list("content").stream().map(this::entry).toArray(ContentEntry[]::new);
    }

    @Override
    public VirtualFile[] getContentRoots() {
        return files("content");
    }

    @Override
    public VirtualFile[] getSourceRoots() {
        return files("source");
    }

    @Override
    public OrderEnumerator orderEntries() {
        return new OrderEnumerator() {
            @Override
            public void forEachLibrary(Processor<? super Library> processor) {
                for (String name : list("lib")) {
                    Library lib = LibraryTablesRegistrar.getInstance().getLibraryTable(module.getProject()).getLibraryByName(name);
                    if (lib != null && !processor.process(lib)) {
                        return;
                    }
                }
            }
        };
    }

    @Override
    public ModifiableRootModel getModifiableModel() {
        return new RootModelImpl(module, ModelFile.copy(data));
    }

    @Override
    public ContentEntry addContentEntry(VirtualFile root) {
        list("content").add(root.getUrl());
        return entry(root.getUrl());
    }

    @Override
    public void addLibraryEntry(Library library) {
        if (!list("lib").contains(library.getName())) {
            list("lib").add(library.getName());
        }
    }

    @Override
    public void commit() {
        module.data = ModelFile.copy(data);
        ModuleImpl.save(module.getProject());
    }

    private ContentEntry entry(String url) {
        return new ContentEntry() {
            @Override
            public String getUrl() {
                return url;
            }

            @Override
            public SourceFolder addSourceFolder(VirtualFile file, boolean isTestSource, String packagePrefix) {
                list("source").add(file.getUrl());
                return file::getUrl;
            }
        };
    }
}
