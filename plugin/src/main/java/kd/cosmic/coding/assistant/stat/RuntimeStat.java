package kd.cosmic.coding.assistant.stat;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.LongAdder;

/**
 * 本次运行中各功能的使用次数
 */
public class RuntimeStat {
    /**
     * The sorted map makes summary list events alphabetically. computeIfAbsent with LongAdder lets
     * several threads count the same event without a lock.
     */
    private static final Map<String, LongAdder> COUNTS = new ConcurrentSkipListMap<>();

    private static void count(String event) {
        COUNTS.computeIfAbsent(event, k -> new LongAdder()).increment();
    }

    public static void onCreateCosmicProject() {
        count("createCosmicProject");
    }

    public static void onCreatePlugin() {
        count("createPlugin");
    }

    public static void onCreateService() {
        count("createService");
    }

    public static void onConvert2Eclipse() {
        count("convert2Eclipse");
    }

    public static void onDownloadFile() {
        count("downloadFile");
    }

    public static void onUploadFile() {
        count("uploadFile");
    }

    public static void onLoginServerManager() {
        count("loginServerManager");
    }

    public static void onResetCosmicPassword() {
        count("resetCosmicPassword");
    }

    public static void onResetMCPassword() {
        count("resetMCPassword");
    }

    public static void onResetIP() {
        count("resetIP");
    }

    /**
     * The key is not recorded; only the number of searches is counted.
     */
    public static void onSearchDocument(String key) {
        count("searchDocument");
    }

    /**
     * what 形如 class:名称、method:名称、field:名称，按前缀计数
     */
    public static void onTipSdkApi(String what) {
        // For example, "method:get" counts as tipSdkApi.method. Text with no colon, or with a
        // colon at index 0 like ":x", counts as plain tipSdkApi.
        int p = what.indexOf(':');
        count("tipSdkApi" + (p > 0 ? "." + what.substring(0, p) : ""));
    }

    public static void onUpdateCosmicEnvSuccess() {
        count("updateCosmicEnvSuccess");
    }

    /**
     * 如 createPlugin=2, uploadFile=1；没有计数时为空串
     */
    static String summary() {
        StringBuilder sb = new StringBuilder();
        // A comma is added only when something is already in the builder, so there is never a
        // leading separator.
        COUNTS.forEach((k, v) -> sb.append(sb.length() == 0 ? "" : ", ").append(k).append('=').append(v.sum()));
        return sb.toString();
    }
}
