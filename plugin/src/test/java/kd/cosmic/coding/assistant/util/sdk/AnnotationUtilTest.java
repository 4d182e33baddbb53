package kd.cosmic.coding.assistant.util.sdk;

import com.intellij.psi.impl.javac.JavacPsi;

import java.util.List;
import java.util.stream.Stream;

import kd.cosmic.coding.assistant.TestIde;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class AnnotationUtilTest {
    @AfterEach
    void reset() {
        // Puts the prefixes back to "kd.", since they are static state that later tests also read.
        AnnotationUtil.updateSdkPackagePrefixes("kd.");
    }

    @Test
    void protectedPackagesFollowTheCommaSeparatedPrefixes() {
        // Entries are trimmed and empty ones dropped. Matching is by plain prefix, so "com.xy.D"
        // misses "com.x." and "kd.biz.C" misses "kd.bos.". An empty name or null is never
        // protected, and null prefixes protect nothing.
        AnnotationUtil.updateSdkPackagePrefixes(" kd.bos. , com.x.,");
        assertEquals(List.of(true, true, false, false, false),
            Stream.of("kd.bos.A", "com.x.B", "kd.biz.C", "com.xy.D", "").map(AnnotationUtil::isProtectedSdkClass).toList());
        assertEquals(false, AnnotationUtil.isProtectedSdkClass(null));
        AnnotationUtil.updateSdkPackagePrefixes(null);
        assertEquals(false, AnnotationUtil.isProtectedSdkClass("kd.bos.A"));
    }

    @Test
    void annotationsMarkSdkApi() throws Exception {
        assertEquals(List.of(true, false, false, false, false), names(AnnotationUtil::isRecommendedAnnotation));
        assertEquals(List.of(false, true, false, false, false), names(AnnotationUtil::isInternalAnnotation));
        assertEquals(List.of(false, false, true, true, false), names(AnnotationUtil::isDeprecatedAnnotation));
        // Unrecommended means internal or either deprecated annotation; java.lang.Override matches
        // no rule.
        assertEquals(List.of(false, true, true, true, false), names(AnnotationUtil::isUnRecommendedAnnotation));

        // SDK class: the recommended annotation; the platform's SDK class: besides, in a protected package
        JavacPsi psi = JavacPsi.load(TestIde.sdkProject("com/demo/Pub.java", "package com.demo;\n@kd.sdk.annotation.SdkPublic public class Pub {\n}"));
        List<String> classes = List.of("kd.bos.form.plugin.AbstractFormPlugin", "kd.bos.util.OldStringUtils", "kd.bos.util.InnerHelper", "com.demo.Pub");
        // Pub is in com.demo, outside the "kd." prefix, so only isSdkClass accepts it.
        assertEquals(List.of(true, false, false, true), classes.stream().map(n -> AnnotationUtil.isSdkClass(psi.findClass(n))).toList());
        assertEquals(List.of(true, false, false, false), classes.stream().map(n -> AnnotationUtil.isKingdeeSdkClass(psi.findClass(n))).toList());
    }

    private static List<Boolean> names(java.util.function.Predicate<String> rule) {
        return Stream.of("kd.sdk.annotation.SdkPublic", "kd.sdk.annotation.SdkInternal", "kd.sdk.annotation.SdkDeprecated",
            "java.lang.Deprecated", "java.lang.Override").map(rule::test).toList();
    }
}
