/*
 * Reports non-SDK API use as errors. The inspection is enabled only when the error-marking setting
 * is on and the project has the Cosmic config file, and that answer is computed once per project
 * and cached.
 */
package kd.cosmic.coding.assistant.inspection;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

public class NonSdkApiErrorInspection extends AbstractNonSdkApiInspection {

    /**
     * Shared across instances and threads; an entry goes with its closed project, and
     * clearEnabledCache must be called when settings change.
     */
    private static Map<Project, Boolean> enabledCache = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * Without this call, a project keeps whatever answer was cached when it was first inspected.
     */
    public static void clearEnabledCache() {
        enabledCache.clear();
    }

    @Override
    protected boolean isEnabled(Project project) {
        // Null means no answer is cached yet. Two threads may both compute it, but they store the
        // same value.
        Boolean b = enabledCache.get(project);
        if (b == null) {
            b = AppSettingsState.getInstance().nonSdkApiMarkError && CosmicUtil.isCosmicProject(project);
            enabledCache.put(project, b);
        }
        return b;
    }

    @Override
    protected ProblemHighlightType getProblemHighlightType() {
        return ProblemHighlightType.GENERIC_ERROR;
    }

}
