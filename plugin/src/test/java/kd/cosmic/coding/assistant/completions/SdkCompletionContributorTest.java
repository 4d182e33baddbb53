package kd.cosmic.coding.assistant.completions;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.psi.impl.javac.JavacPsi;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SdkCompletionContributorTest {
    /**
     * Settings are reset after each test because this one turns on nonSdkApiMarkWarn, which would
     * otherwise change the rendering seen by later tests.
     */
    @AfterEach
    void reset() {
        TestIde.resetSettings();
    }

    @Test
    void completeMembersHighlightsPublishedSdkApi() throws Exception {
        Project project = TestIde.sdkProject(
            "kd/demo/Base.java", "package kd.demo;\npublic class Base {\n    public String baseName() { return null; }\n}",
            "kd/demo/Child.java", "package kd.demo;\n@kd.sdk.annotation.SdkPublic public class Child extends Base {\n    public int size() { return 0; }\n}");
        // Published members get a highlight colour, the type icon and the extra lookup string
        // "sdk". Internal and deprecated ones are grey. Members inherited from Object, such as
        // hashCode, are left as they are.
        Map<String, String> items = complete(project, "kd.biz.sample.SampleBillPlugin");
        assertEquals("sdk icon sdk", items.get("getBillNo"));
        assertEquals("sdk icon sdk", items.get("getFormId"));
        assertEquals("sdk icon sdk", items.get("formId"));
        assertEquals("grey", items.get("bindInternal"));
        assertEquals("grey", items.get("refreshAll"));
        assertEquals("", items.get("hashCode"));
        AppSettingsState.getInstance().nonSdkApiMarkWarn = true;
        // Completion is run again after the switch; with warn marking on, grey items are also
        // struck out.
        assertEquals("grey struck", complete(project, "kd.biz.sample.SampleBillPlugin").get("refreshAll"));

        // a class without SDK annotations passes unchanged; a published class makes its superclasses published too
        assertEquals("", complete(project, "kd.bos.util.InnerHelper").get("trim"));
        assertEquals("", complete(project, "kd.demo.Base").get("baseName"));
        assertEquals("sdk icon sdk", complete(project, "kd.demo.Child").get("baseName"));
    }

    // Code › Complete Members: each item's rendering as "sdk" (highlight colour), "grey", "struck", "icon" and the
    // "sdk" lookup string
    private static Map<String, String> complete(Project project, String className) {
        List<CompletionResult> results = new ArrayList<>();
        CompletionService.getCompletionService().getVariantsFromContributors(
            new CompletionParameters(JavacPsi.load(project).findClass(className)), null, new PlainPrefixMatcher(""), results::add);
        // Items are keyed by their text, so two items with the same text keep only the last
        // rendering.
        Map<String, String> items = new TreeMap<>();
        for (CompletionResult r : results) {
            LookupElementPresentation p = new LookupElementPresentation();
            r.getLookupElement().renderElement(p);
            Color c = p.getItemTextForeground();
            // Any foreground other than null or Color.GRAY counts as "sdk", so the exact highlight
            // colour is not checked.
            String s = (c == null ? "" : c.equals(Color.GRAY) ? "grey" : "sdk") + (p.isStrikeout() ? " struck" : "")
                + (p.getTypeIcon() != null ? " icon" : "") + (r.getLookupElement().getAllLookupStrings().contains("sdk") ? " sdk" : "");
            // trim drops the leading space left when no colour was set, e.g. " icon sdk" becomes
            // "icon sdk".
            items.put(p.getItemText(), s.trim());
        }
        return items;
    }
}
