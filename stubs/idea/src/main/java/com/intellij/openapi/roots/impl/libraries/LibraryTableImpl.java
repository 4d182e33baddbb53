// Stand-in for IntelliJ IDEA's project library table: libraries kept in .idea/libraries.properties
// (kinds: a root type name -> root urls, jarDirs / jarDirsRecursive -> the roots that are jar directories).
package com.intellij.openapi.roots.impl.libraries;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ModelFile;
import com.intellij.openapi.roots.OrderRootType;
import com.intellij.openapi.roots.libraries.Library;
import com.intellij.openapi.roots.libraries.LibraryTable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Stream;

public class LibraryTableImpl implements LibraryTable {
    private final Project project;
    private final Map<String, Lib> libraries = new TreeMap<>();

    public LibraryTableImpl(Project project) {
        this.project = project;
        ModelFile.load(project, "libraries").forEach((name, data) -> libraries.put(name, new Lib(name, data)));
    }

    @Override
    public Library[] getLibraries() {
        return libraries.values().toArray(new Library[0]);
    }

    @Override
    public Library getLibraryByName(String name) {
        return libraries.get(name);
    }

    @Override
    public Library createLibrary(String name) {
        Map<String, List<String>> data = new HashMap<>();
        data.put(OrderRootType.CLASSES.name(), new ArrayList<>());
        Lib lib = new Lib(name, data);
        libraries.put(name, lib);
        save();
        return lib;
    }

    private void save() {
        Map<String, Map<String, List<String>>> model = new TreeMap<>();
        libraries.forEach((name, lib) -> model.put(name, lib.data));
        ModelFile.save(project, "libraries", model);
    }

    private class Lib implements Library {
        private final String name;
        private Map<String, List<String>> data;

        Lib(String name, Map<String, List<String>> data) {
            this.name = name;
            this.data = data;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public String[] getUrls(OrderRootType rootType) {
            return data.getOrDefault(rootType.name(), List.of()).toArray(new String[0]);
        }

        @Override
        public VirtualFile[] getFiles(OrderRootType rootType) {
            List<VirtualFile> files = new ArrayList<>();
            for (String url : getUrls(rootType)) {
                // A jar comes back as a plain local file, not as the jar root IntelliJ IDEA gives.
                Path root = Path.of(VirtualFileManager.extractPath(url));
                boolean recursive = data.getOrDefault("jarDirsRecursive", List.of()).contains(url);
                if (recursive || data.getOrDefault("jarDirs", List.of()).contains(url)) {
                    try (Stream<Path> s = recursive ? Files.walk(root) : Files.list(root)) {
                        s.filter(p -> p.toString().endsWith(".jar")).sorted()
                                .forEach(p -> files.add(LocalFileSystem.getInstance().findFileByNioFile(p)));
                    } catch (IOException e) {
                        // a jar directory that does not exist yet holds no jars
                    }
                } else if (Files.exists(root)) {
                    files.add(LocalFileSystem.getInstance().findFileByNioFile(root));
                }
            }
            return files.toArray(new VirtualFile[0]);
        }

        @Override
        public ModifiableModel getModifiableModel() {
            Map<String, List<String>> model = ModelFile.copy(data);
            return new ModifiableModel() {
                @Override
                public void addJarDirectory(String url, boolean recursive) {
                    model.computeIfAbsent(OrderRootType.CLASSES.name(), k -> new ArrayList<>()).add(url);
                    model.computeIfAbsent(recursive ? "jarDirsRecursive" : "jarDirs", k -> new ArrayList<>()).add(url);
                }

                @Override
                public void commit() {
                    data = model;
                    save();
                }
            };
        }
    }
}
