package kd.cosmic.coding.assistant.store;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * 插件自己的键值存储：目录下编号递增的版本文件 store-N.properties，读取最新一个；
 * 有修改时 close 把修改合并到当时最新的版本上，写成下一个编号的新文件，两个IDE进程不会写同一个文件。
 */
public class StoreManager implements AutoCloseable {
    /**
     * Only names that are exactly store-<digits>.properties count, so the store*.tmp files written
     * by close never match.
     */
    private static final Pattern NAME = Pattern.compile("store-(\\d+)\\.properties");

    private final Properties props;
    /**
     * Holds null for a removed key so close can replay the removal onto the latest version.
     */
    private final Map<String, String> changes = new HashMap<>();

    private StoreManager(Properties props) {
        this.props = props;
    }

    public static StoreManager create() {
        try {
            return new StoreManager(load(versions().lastEntry()));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String getConfig(String key) {
        return props.getProperty(key);
    }

    public String getConfigWithDefaultValueIfEmpty(String key, String defaultValue) {
        String value = getConfig(key);
        return value == null || value.isEmpty() ? defaultValue : value;
    }

    /**
     * value 为 null 时删除该键
     */
    public void setConfig(String key, String value) {
        if (value == null) {
            props.remove(key);
        } else {
            props.setProperty(key, value);
        }
        // The change is recorded even when the value is unchanged, so any set makes close write a
        // new version.
        changes.put(key, value);
    }

    @Override
    public void close() {
        if (changes.isEmpty()) {
            return;
        }
        try {
            Files.createDirectories(dir());
            while (true) {
                // Re-read on every pass, so a retry merges onto the version that just won rather
                // than a stale one.
                TreeMap<Long, Path> versions = versions();
                Properties latest = load(versions.lastEntry());
                changes.forEach((k, v) -> {
                    if (v == null) {
                        latest.remove(k);
                    } else {
                        latest.setProperty(k, v);
                    }
                });
                // The temp file is fully written in the store directory before being moved into
                // place, so a version file only appears with its whole content.
                Path tmp = Files.createTempFile(dir(), "store", ".tmp");
                try (OutputStream out = Files.newOutputStream(tmp)) {
                    latest.store(out, null);
                }
                // For example, store-1 and store-3 present gives store-4; no files gives store-1.
                long next = versions.isEmpty() ? 1 : versions.lastKey() + 1;
                try {
                    // Without REPLACE_EXISTING, the move throws FileAlreadyExistsException when
                    // the name is taken, which is how a concurrent writer is detected.
                    Files.move(tmp, dir().resolve("store-" + next + ".properties"));
                    break;
                } catch (FileAlreadyExistsException e) {
                    // another process wrote this version meanwhile: merge again onto it
                    Files.delete(tmp);
                }
            }
            // Cleared only after a successful write, so after an IOException the changes are kept
            // and a later close retries them.
            changes.clear();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // system property cosmic.store.dir overrides the folder (tests, stand-in IDE)
    static Path dir() {
        return Paths.get(System.getProperty("cosmic.store.dir", System.getProperty("user.home") + "/.cosmic-coding-assistant/store"));
    }

    /**
     * 版本号到文件，按版本号排序
     */
    static TreeMap<Long, Path> versions() throws IOException {
        TreeMap<Long, Path> ret = new TreeMap<>();
        Path dir = dir();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                files.forEach(f -> {
                    Matcher m = NAME.matcher(f.getFileName().toString());
                    if (m.matches()) {
                        ret.put(Long.parseLong(m.group(1)), f);
                    }
                });
            }
        }
        return ret;
    }

    /**
     * A null entry, meaning no version file yet, gives an empty store.
     */
    private static Properties load(Map.Entry<Long, Path> version) throws IOException {
        Properties props = new Properties();
        if (version != null) {
            try (InputStream in = Files.newInputStream(version.getValue())) {
                props.load(in);
            }
        }
        return props;
    }
}
