package kd.cosmic.coding.assistant.util.sdk;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiClass;

import java.util.Arrays;

/**
 * SDK规则：受保护的包名前缀与SDK注解
 */
public class AnnotationUtil {
    /** 标记SDK开放API */
    public static final String RECOMMENDED = "kd.sdk.annotation.SdkPublic";
    /** 标记未开放的成员 */
    public static final String INTERNAL = "kd.sdk.annotation.SdkInternal";
    /** SDK的作废标记 */
    public static final String DEPRECATED = "kd.sdk.annotation.SdkDeprecated";

    /**
     * volatile makes a replaced array visible to all threads. The array is always replaced whole,
     * never changed in place.
     */
    private static volatile String[] sdkPackagePrefixes = {"kd."};

    /**
     * 逗号分隔的包名前缀
     */
    public static void updateSdkPackagePrefixes(String prefixes) {
        // null clears the list, so no class counts as protected. Blank entries are dropped, e.g. "
        // kd., ,foo." gives ["kd.", "foo."].
        sdkPackagePrefixes = prefixes == null ? new String[0]
                : Arrays.stream(prefixes.split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
    }

    public static boolean isProtectedSdkClass(String qualifiedName) {
        if (qualifiedName != null) {
            for (String prefix : sdkPackagePrefixes) {
                // A plain string prefix: "kd." matches "kd.x.Y", and a prefix without the trailing
                // dot would also match longer package names.
                if (qualifiedName.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isRecommendedAnnotation(String name) {
        return RECOMMENDED.equals(name);
    }

    public static boolean isInternalAnnotation(String name) {
        return INTERNAL.equals(name);
    }

    public static boolean isDeprecatedAnnotation(String name) {
        // The standard java.lang.Deprecated counts as well as the SDK marker.
        return DEPRECATED.equals(name) || "java.lang.Deprecated".equals(name);
    }

    public static boolean isUnRecommendedAnnotation(String name) {
        return isInternalAnnotation(name) || isDeprecatedAnnotation(name);
    }

    public static boolean isSdkClass(PsiClass cls) {
        if (cls != null) {
            // Only annotations on the class itself are checked, not outer classes or supertypes.
            for (PsiAnnotation annotation : cls.getAnnotations()) {
                if (isRecommendedAnnotation(annotation.getQualifiedName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isKingdeeSdkClass(PsiClass cls) {
        // Requires both a protected package prefix and the SdkPublic annotation. A null class
        // gives false.
        return cls != null && isProtectedSdkClass(cls.getQualifiedName()) && isSdkClass(cls);
    }
}
