package kd.cosmic.coding.assistant.store;

/**
 * StoreManager 的单键读写
 */
public class StoreUtil {
    private static final String ENV_INITED = "project.envInited.";
    private static final String LAST_OPEN = "project.lastOpen.";

    /**
     * Each call re-reads the newest version file. A read records no change, so close writes
     * nothing.
     */
    public static String getConfig(String key) {
        try (StoreManager sm = StoreManager.create()) {
            return sm.getConfig(key);
        }
    }

    public static void setConfig(String key, String value) {
        try (StoreManager sm = StoreManager.create()) {
            sm.setConfig(key, value);
        }
    }

    public static boolean isProjectEnvInited(String basePath) {
        // Only the exact string "true" counts; a missing key gives false.
        return "true".equals(getConfig(ENV_INITED + basePath));
    }

    public static void setProjectEnvInited(String basePath) {
        setConfig(ENV_INITED + basePath, "true");
    }

    public static void updateLastOpen(String basePath) {
        setConfig(LAST_OPEN + basePath, String.valueOf(System.currentTimeMillis()));
    }
}
