// Stand-in for IntelliJ IDEA's Experiments: feature switches (system property idea.experiments.<id>).
package com.intellij.openapi.application;

public class Experiments {
    private static final Experiments INSTANCE = new Experiments();

    public static Experiments getInstance() {
        return INSTANCE;
    }

    public boolean isFeatureEnabled(String featureId) {
        String v = System.getProperty("idea.experiments." + featureId);
        return v != null ? Boolean.parseBoolean(v) : "new.project.wizard".equals(featureId);
    }
}
