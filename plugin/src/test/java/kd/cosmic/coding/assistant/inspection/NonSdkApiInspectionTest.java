package kd.cosmic.coding.assistant.inspection;

import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NonSdkApiInspectionTest {
    // the sample SDK used from a plug-in (Use), fields and new of a deprecated SDK class (Sub of Old), calls from the
    // same package (Local), a subpackage (Deeper) and a protected SDK class (Caller)
    static final String[] SOURCES = {
        "com/demo/Use.java", """
            package com.demo;
            import kd.biz.sample.SampleBillPlugin;
            import kd.bos.form.plugin.AbstractFormPlugin;
            import kd.bos.util.*;
            public class Use extends AbstractFormPlugin {
                Object run(SampleBillPlugin b) {
                    b.getBillNo(); bindInternal(); new SampleBillPlugin(); String f = b.formId;
                    b.bindInternal();
                    b.refreshAll();
                    new Runnable() { public void run() { refreshAll(); } };
                    InnerHelper.trim(f);
                    return new OldStringUtils();
                }
            }""",
        "kd/demo/Old.java", """
            package kd.demo;
            import kd.sdk.annotation.*;
            @SdkPublic @SdkDeprecated public class Old {
                public static String open;
                @SdkInternal public static String inner;
                @Deprecated public static String old;
                protected static String hidden;
            }""",
        "com/demo/Sub.java", """
            package com.demo;
            import kd.demo.Old;
            public class Sub extends Old {
                Object run() {
                    String s = Old.open;
                    s = Old.inner + Old.old;
                    s = Old.hidden;
                    return new Old();
                }
            }""",
        "kd/bos/util/Local.java", "package kd.bos.util;\nclass Local {\n    Object f() { return InnerHelper.trim(\"\") + new InnerHelper(); }\n}",
        "kd/bos/util/sub/Deeper.java", "package kd.bos.util.sub;\nimport kd.bos.util.InnerHelper;\nclass Deeper {\n    Object f() { return InnerHelper.trim(\"\"); }\n}",
        "kd/demo/Caller.java", "package kd.demo;\nimport kd.bos.util.InnerHelper;\n@kd.sdk.annotation.SdkPublic class Caller {\n    Object f() { return InnerHelper.trim(\"\") + new InnerHelper(); }\n}"};

    @AfterEach
    void reset() {
        TestIde.resetSettings();
    }

    @Test
    void inspectCodeMarksNonSdkApiAsErrorsOrWarnings() throws Exception {
        Project project = TestIde.sdkProject(SOURCES);
        List<String> expected = List.of(
            "Deeper.java:4 T 调用非SDK类的方法",
            "Sub.java:6 T 调用SDK类已作废的属性",
            "Sub.java:6 T 调用SDK类未开放的属性",
            "Sub.java:7 T 调用SDK类非public属性",
            "Sub.java:8 T 使用已作废的SDK类",
            "Use.java:11 T 调用非SDK类的方法",
            "Use.java:12 T 使用非SDK类",
            "Use.java:8 T 调用SDK类未开放的方法",
            "Use.java:9 T 调用SDK类已作废的方法");
        // With default settings both switches are off and nothing is reported.
        assertEquals(List.of(), TestIde.inspect(project));

        // error marking wins over warn marking: each use once, as an error
        switches(true, true);
        assertEquals(expected.stream().map(s -> s.replace(" T ", " GENERIC_ERROR ")).toList(), TestIde.inspect(project));
        switches(true, false);
        // With warn only, each use is shown with the LIKE_DEPRECATED type.
        assertEquals(expected.stream().map(s -> s.replace(" T ", " LIKE_DEPRECATED ")).toList(), TestIde.inspect(project));

        // not a platform project any more
        Files.delete(Path.of(project.getBasePath(), "cosmic.properties"));
        switches(false, true);
        assertEquals(List.of(), TestIde.inspect(project));
    }

    private static void switches(boolean warn, boolean error) {
        AppSettingsState.getInstance().nonSdkApiMarkWarn = warn;
        AppSettingsState.getInstance().nonSdkApiMarkError = error;
        // Both inspections cache whether they are enabled. They are cleared after every settings
        // change, or the old switch values would stay in effect.
        NonSdkApiErrorInspection.clearEnabledCache();
        NonSdkApiWarnInspection.clearEnabledCache();
    }
}
