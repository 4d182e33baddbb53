// Stand-in only: the project model files <project>/.idea/<name>.properties, one key "entry/kind" per list of values.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.project.Project;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public final class ModelFile {
    public static Map<String, Map<String, List<String>>> load(Project project, String name) {
        Map<String, Map<String, List<String>>> model = new TreeMap<>();
        Properties ps = new Properties();
        try (Reader r = Files.newBufferedReader(path(project, name))) {
            ps.load(r);
        } catch (IOException e) {
            return model; // no model written yet
        }
        for (String key : ps.stringPropertyNames()) {
            int i = key.lastIndexOf('/');
            String v = ps.getProperty(key);
            model.computeIfAbsent(key.substring(0, i), k -> new HashMap<>())
                    .put(key.substring(i + 1), v.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(v.split("\n"))));
        }
        return model;
    }

    public static void save(Project project, String name, Map<String, Map<String, List<String>>> model) {
        Properties ps = new Properties();
        model.forEach((entry, kinds) -> kinds.forEach((kind, values) -> ps.setProperty(entry + "/" + kind, String.join("\n", values))));
        Path file = path(project, name);
        try {
            Files.createDirectories(file.getParent());
            try (Writer w = Files.newBufferedWriter(file)) {
                ps.store(w, null);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Map<String, List<String>> copy(Map<String, List<String>> data) {
        Map<String, List<String>> copy = new HashMap<>();
        data.forEach((k, v) -> copy.put(k, new ArrayList<>(v)));
        return copy;
    }

    private static Path path(Project project, String name) {
        return Path.of(project.getBasePath(), ".idea", name + ".properties");
    }
}
