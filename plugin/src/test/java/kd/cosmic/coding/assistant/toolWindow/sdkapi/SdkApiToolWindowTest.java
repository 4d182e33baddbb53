package kd.cosmic.coding.assistant.toolWindow.sdkapi;

import com.intellij.openapi.project.Project;
import com.intellij.ui.content.Content;

import java.net.URL;
import java.util.stream.Stream;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.BadLocationException;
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
        // try-with-resources closes the doc site only after both pages have been checked.
        try (PortalServer site = TestIde.docSite()) {
            Project project = TestIde.open(TestIde.mcUrl("appstore/dev_env"));
            Content tab = Stream.of(TestIde.toolWindow(project)).filter(c -> c.getDisplayName().equals("API文档")).findFirst().orElseThrow();
            JEditorPane page = TestIde.find(tab.getComponent(), JEditorPane.class).get(0);
            // The start page loads in the background, so wait up to 10000 ms for its text before
            // checking the URL.
            TestIde.await(() -> text(page).contains("SDK API 1.0"), 10000);
            assertEquals(SdkDocServer.getLocalURL() + "1.0/index.html", page.getPage().toString());

            HTMLDocument doc = (HTMLDocument) page.getDocument();
            HTMLDocument.Iterator a = doc.getIterator(HTML.Tag.A);
            // String.valueOf turns an anchor without an href into "null", so such anchors are
            // skipped instead of throwing.
            while (!String.valueOf(a.getAttributes().getAttribute(HTML.Attribute.HREF)).contains("SampleBillPlugin")) {
                a.next();
            }
            String href = (String) a.getAttributes().getAttribute(HTML.Attribute.HREF);
            // The href may be relative, so it is resolved against the document base, as the pane
            // would do for a real click.
            page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, new URL(doc.getBase(), href), href));
            TestIde.await(() -> text(page).contains("返回单据编号"), 10000);
            // The link opens in the same pane, so only the pane's page URL changes.
            assertEquals(SdkDocServer.getLocalURL() + "1.0/kd/biz/sample/SampleBillPlugin.html", page.getPage().toString());
        }
    }

    private static String text(JEditorPane page) {
        try {
            return page.getDocument().getText(0, page.getDocument().getLength());
        } catch (BadLocationException e) {
            throw new IllegalStateException(e);
        }
    }
}
