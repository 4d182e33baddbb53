package kd.cosmic.coding.assistant.documentation.sdkdoc;

import com.intellij.psi.PsiField;
import com.intellij.psi.PsiMethod;

import java.util.Arrays;
import java.util.List;

import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.SdkDocServer;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

/**
 * Javadoc URLs of the SDK API; they point at the local doc server while it runs.
 */
public class SdkDocApi {
    /**
     * Volatile so a version set on one thread is seen by URL builders on others; defaults to
     * "1.0".
     */
    private static volatile String version = "1.0";

    public static String getVersion() {
        return version;
    }

    public static void setVersion(String v) {
        // Null or blank keeps the current version; " 2.0 " is stored as "2.0".
        if (v != null && !v.trim().isEmpty()) {
            version = v.trim();
        }
    }

    /**
     * The doc site's root for a version: sdkDocApiUrlPrefix with {version} filled, ending with "/".
     */
    public static String getSiteURL(String v) {
        // Every {version} is replaced, e.g. "a/{version}" with "2.0" gives "a/2.0/".
        String prefix = AppSettingsState.getInstance().sdkDocApiUrlPrefix.replace("{version}", v);
        return prefix.endsWith("/") ? prefix : prefix + "/";
    }

    public static String getRootURL() {
        String local = SdkDocServer.getLocalURL();
        // The local form is the server root plus version, which is the first path segment
        // SdkDocServer splits on.
        return local != null ? local + version + "/" : getSiteURL(version);
    }

    public static String getStartURL() {
        return getRootURL() + "index.html";
    }

    public static String getClassURL(String qualifiedName) {
        // Package parts become folders; a nested class keeps the dot (a/b/Outer.Inner.html).
        String[] parts = qualifiedName.split("\\.");
        StringBuilder sb = new StringBuilder(getRootURL());
        for (int i = 0; i < parts.length; i++) {
            sb.append(parts[i]);
            if (i < parts.length - 1) {
                // Once a part starts with an uppercase letter, dots are kept, e.g.
                // "kd.bos.Outer.Inner" gives "kd/bos/Outer.Inner.html".
                sb.append(Character.isUpperCase(parts[i].charAt(0)) ? '.' : '/');
            }
        }
        return sb.append(".html").toString();
    }

    /**
     * The class page, then the anchor of javadoc 10+ (name(a,b)) and of older javadoc (name-a-b-).
     */
    public static List<String> getMethodURL(PsiMethod method) {
        String cls = getClassURL(method.getContainingClass().getQualifiedName());
        // Example: foo(List<String>, int[]) gives "#foo(java.util.List,int[])" and
        // "#foo-java.util.List-int:A-"; no parameters give "#foo()" and "#foo--".
        String[] types = Arrays.stream(method.getParameterList().getParameters())
                .map(p -> erase(p.getType().getCanonicalText())).toArray(String[]::new);
        String name = cls + "#" + method.getName();
        return Arrays.asList(cls, name + "(" + String.join(",", types) + ")",
                name + "-" + String.join("-", types).replace("[]", ":A") + "-");
    }

    public static List<String> getFieldURL(PsiField field) {
        String cls = getClassURL(field.getContainingClass().getQualifiedName());
        return Arrays.asList(cls, cls + "#" + field.getName());
    }

    private static String erase(String type) {
        String s;
        // Innermost brackets go first and the pass repeats, so "Map<K,List<V>>" becomes
        // "Map<K,List>" and then "Map".
        while (!(s = type.replaceAll("<[^<>]*>", "")).equals(type)) {
            type = s;
        }
        return type;
    }
}
