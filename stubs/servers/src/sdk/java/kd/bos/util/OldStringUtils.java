// Sample SDK of the MC stand-in: a class deprecated by the SDK.
package kd.bos.util;

import kd.sdk.annotation.SdkDeprecated;

@SdkDeprecated
public class OldStringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
