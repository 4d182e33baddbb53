package kd.cosmic.coding.assistant.setting;

import com.intellij.idea.PluginLoader;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.application.impl.ApplicationImpl;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class AppSettingsConfigurableTest {
    static final String DEFAULT_DOC = "https://dev.vendor.example/sdk/{version}/";

    @AfterEach
    void reset() {
        // Restores the default settings after each test, so a changed prefix does not leak into
        // the next one.
        TestIde.resetSettings();
    }

    @Test
    void applySavesAndHandsOnSettingsThatSurviveRestart() throws Exception {
        Project project = TestIde.sdkProject("kd/demo/Caller.java",
            "package kd.demo;\nimport kd.bos.util.InnerHelper;\n@kd.sdk.annotation.SdkPublic class Caller {\n    Object f() { return InnerHelper.trim(\"\"); }\n}");
        // Under the default "kd." prefix, kd.demo is protected, so the call starts out unmarked.
        assertEquals(List.of(), TestIde.inspect(project));

        Configurable c = PluginLoader.configurables.get(0);
        JComponent form = c.createComponent();
        c.reset();
        List<JTextField> fields = TestIde.find(form, JTextField.class);
        assertEquals(List.of("kd.", DEFAULT_DOC), fields.stream().map(JTextField::getText).toList());
        assertFalse(c.isModified());
        // Both buttons whose text starts with the non-SDK API label are selected; only the error
        // flag is expected to be saved.
        TestIde.find(form, AbstractButton.class).stream().filter(b -> b.getText().startsWith("使用非SDK API")).forEach(b -> b.setSelected(true));
        fields.get(0).setText("kd.bos.");
        // The URL is given without a trailing "/"; the saved value below has one added.
        fields.get(1).setText("https://dev.vendor.example:8446/sdk/{version}");
        assertTrue(c.isModified());
        c.apply();
        c.disposeUIResources();
        // error marking wins over warn marking
        List<Object> saved = List.of(true, false, "kd.bos.", "https://dev.vendor.example:8446/sdk/{version}/");
        assertEquals(saved, values(AppSettingsState.getInstance()));
        // at once: kd.demo is no longer protected, so the call from Caller is marked as an error
        assertEquals(List.of("Caller.java:4 GENERIC_ERROR 调用非SDK类的方法"), TestIde.inspect(project));

        // restart: a new settings service loads the saved state and hands the prefixes on again
        ApplicationManager.getApplication().saveSettings();
        // Setting the prefixes back to "kd." first means the check below passes only if the new
        // service hands "kd.bos." on again.
        AnnotationUtil.updateSdkPackagePrefixes("kd.");
        try {
            assertEquals(saved, values(new ApplicationImpl().getService(AppSettingsState.class)));
            assertFalse(AnnotationUtil.isProtectedSdkClass("kd.demo.Caller"));
        } finally {
            // Deletes the saved file, so later tests start from the defaults.
            Files.delete(Path.of(PathManager.getConfigPath(), "KingdeeCosmicSettings.xml"));
        }
    }

    @Test
    void formNormalisesPrefixes() {
        AppSettingsComponent form = new AppSettingsComponent();
        // Blank input falls back to the defaults.
        form.setProtectedSdkClassPackagePrefixes("  ");
        form.setSdkDocApiUrlPrefix(" ");
        assertEquals(List.of("kd.", DEFAULT_DOC), List.of(form.getProtectedSdkClassPackagePrefixes(), form.getSdkDocApiUrlPrefix()));
        // Only the whole string is trimmed; the text between prefixes stays as typed.
        form.setProtectedSdkClassPackagePrefixes(" kd., com.x. ");
        // A URL that does not start with http falls back to the default.
        form.setSdkDocApiUrlPrefix("ftp://h/sdk/{version}/");
        assertEquals(List.of("kd., com.x.", DEFAULT_DOC), List.of(form.getProtectedSdkClassPackagePrefixes(), form.getSdkDocApiUrlPrefix()));
        // The scheme matches in any case; the URL is trimmed and gets a trailing "/".
        form.setSdkDocApiUrlPrefix(" HTTP://h/sdk/{version} ");
        assertEquals("HTTP://h/sdk/{version}/", form.getSdkDocApiUrlPrefix());
    }

    private static List<Object> values(AppSettingsState s) {
        return List.of(s.nonSdkApiMarkError, s.nonSdkApiMarkWarn, s.protectedSdkClassPackagePrefixes, s.sdkDocApiUrlPrefix);
    }
}
