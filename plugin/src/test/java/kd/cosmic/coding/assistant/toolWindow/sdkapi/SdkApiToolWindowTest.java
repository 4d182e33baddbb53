package kd.cosmic.coding.assistant.toolWindow.sdkapi;

import com.intellij.idea.PluginLoader;
import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.impl.ContentManagerImpl;

import java.net.URL;
import java.util.stream.Stream;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.documentation.sdkdoc.localhost.SdkDocServer;
import kd.cosmic.stubs.servers.PortalServer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SdkApiToolWindowTest {
    @AfterEach
    void reset() {
        TestIde.resetSettings();
    }

    @Test
    void apiDocTabShowsStartPageAndOpensLinksInPlace() throws Exception {
        try (PortalServer site = TestIde.docSite()) {
            Project project = TestIde.open(TestIde.mcUrl("appstore/dev_env"));
            ContentManagerImpl cm = new ContentManagerImpl(false, project);
            PluginLoader.toolWindows.get(0).factory().createToolWindowContent(project, () -> cm);
            Content tab = Stream.of(cm.getContents()).filter(c -> c.getDisplayName().equals("API文档")).findFirst().orElseThrow();
            JEditorPane page = (JEditorPane) ((JScrollPane) tab.getComponent().getComponent(0)).getViewport().getView();
            awaitText(page, "SDK API 1.0");
            assertEquals(SdkDocServer.getLocalURL() + "1.0/index.html", page.getPage().toString());

            HTMLDocument doc = (HTMLDocument) page.getDocument();
            HTMLDocument.Iterator a = doc.getIterator(HTML.Tag.A);
            while (!String.valueOf(a.getAttributes().getAttribute(HTML.Attribute.HREF)).contains("SampleBillPlugin")) {
                a.next();
            }
            String href = (String) a.getAttributes().getAttribute(HTML.Attribute.HREF);
            page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, new URL(doc.getBase(), href), href));
            awaitText(page, "返回单据编号");
            assertEquals(SdkDocServer.getLocalURL() + "1.0/kd/biz/sample/SampleBillPlugin.html", page.getPage().toString());
        }
    }

    private static void awaitText(JEditorPane page, String text) throws Exception {
        for (int i = 0; i < 200 && !page.getDocument().getText(0, page.getDocument().getLength()).contains(text); i++) {
            Thread.sleep(50);
        }
        assertEquals(true, page.getDocument().getText(0, page.getDocument().getLength()).contains(text), text);
    }
}
