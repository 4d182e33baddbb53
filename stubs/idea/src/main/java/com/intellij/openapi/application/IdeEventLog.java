// Stand-in for IntelliJ IDEA's Event Log (IdeEventLog itself is stand-in only): notifications, opened files, browse requests, log lines.
package com.intellij.openapi.application;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public final class IdeEventLog {
    private static final List<String> lines = new ArrayList<>();
    private static final List<Consumer<String>> listeners = new ArrayList<>();

    public static synchronized void add(String kind, String text) {
        String line = "[" + kind + "] " + text;
        ("log".equals(kind) ? System.err : System.out).println(line);
        lines.add(line);
        for (Consumer<String> l : listeners) {
            l.accept(line);
        }
    }

    public static synchronized void addListener(Consumer<String> l) {
        listeners.add(l);
    }

    public static synchronized List<String> getLines() {
        return new ArrayList<>(lines);
    }
}
