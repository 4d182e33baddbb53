/*
 * Reports non-SDK API use at the LIKE_DEPRECATED level. It stays off whenever error marking is on,
 * so the two inspections never both report on the same project.
 */
package kd.cosmic.coding.assistant.inspection;

import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.project.Project;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

public class NonSdkApiWarnInspection extends AbstractNonSdkApiInspection {

    /**
     * Weak keys let the entry of a discarded project be collected, and the synchronized wrapper
     * lets inspection threads share the map.
     */
    private static Map<Project, Boolean> enabledCache = Collections.synchronizedMap(new WeakHashMap<>());

    /**
     * This must be called after the warn or error setting changes, or a stale cached answer
     * persists.
     */
    public static void clearEnabledCache() {
        enabledCache.clear();
    }

    @Override
    protected boolean isEnabled(Project project) {
        Boolean b = enabledCache.get(project);
        if (b == null) {
            b = AppSettingsState.getInstance().nonSdkApiMarkWarn
                && !AppSettingsState.getInstance().nonSdkApiMarkError
                && CosmicUtil.isCosmicProject(project);
            // The false case is cached too, so a project that is not a Cosmic project is not
            // re-checked on disk until the cache is cleared.
            enabledCache.put(project, b);
        }
        return b;
    }

    @Override
    protected ProblemHighlightType getProblemHighlightType() {
        return ProblemHighlightType.LIKE_DEPRECATED;
    }

}
