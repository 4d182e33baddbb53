// Sample SDK of the MC stand-in: a kd.* class without SDK annotations (not SDK API).
package kd.bos.util;

public class InnerHelper {
    public static String trim(String s) {
        return s == null ? "" : s.trim();
    }
}
