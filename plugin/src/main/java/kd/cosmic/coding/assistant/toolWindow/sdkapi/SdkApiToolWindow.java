package kd.cosmic.coding.assistant.toolWindow.sdkapi;

import com.intellij.ui.components.JBScrollPane;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

import kd.cosmic.coding.assistant.documentation.sdkdoc.SdkDocApi;
import kd.cosmic.coding.assistant.toolWindow.BrowserToolWindow;
import kd.cosmic.coding.assistant.toolWindow.DefaultFocusable;

/**
 * SDK API doc pages in an HTML view; links open in the same view.
 */
public class SdkApiToolWindow extends BrowserToolWindow implements DefaultFocusable {

    private final JEditorPane page = new JEditorPane();

    public SdkApiToolWindow() {
        setLayout(new BorderLayout());
        page.setEditable(false);
        page.setContentType("text/html");
        // When the href cannot be turned into a URL, its raw text is passed on and open reports
        // the failure.
        page.addHyperlinkListener(e -> {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                open(e.getURL() != null ? e.getURL().toString() : e.getDescription());
            }
        });
        add(new JBScrollPane(page), BorderLayout.CENTER);
        open(SdkDocApi.getStartURL());
    }

    /**
     * MalformedURLException is an IOException, so a bad string and an unreachable page both end up
     * in the error page below.
     */
    private void open(String url) {
        try {
            // HTML pages are loaded in the background by JEditorPane itself.
            page.setPage(new URL(url));
        } catch (IOException e) {
            // A page loaded earlier may have changed the content type, so it is set back to HTML
            // before the error text is shown.
            page.setContentType("text/html");
            page.setText("<html><body>无法打开 " + url + "<br>" + e.getMessage() + "</body></html>");
        }
    }

    @Override
    public void defaultFocus() {
        page.requestFocus();
    }
}
