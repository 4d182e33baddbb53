package kd.cosmic.coding.assistant.store;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TreeMap;

/**
 * IDE退出时删除存储的旧版本文件，只留最新一个
 */
public class ClearHistoryStoreVersionFile {
    private static boolean registered = false;

    /**
     * The flag makes repeated calls register only one shutdown hook.
     */
    public static synchronized void clearOnExit() {
        if (!registered) {
            registered = true;
            Runtime.getRuntime().addShutdownHook(new Thread(ClearHistoryStoreVersionFile::clear));
        }
    }

    /**
     * Any failure is swallowed, so files that could not be deleted stay until a later exit.
     */
    static void clear() {
        try {
            TreeMap<Long, Path> versions = StoreManager.versions();
            // The newest version is taken out of the map so it is kept. With no files,
            // pollLastEntry returns null and nothing is deleted.
            versions.pollLastEntry();
            for (Path p : versions.values()) {
                Files.deleteIfExists(p);
            }
        } catch (Exception ignored) {
        }
    }
}
