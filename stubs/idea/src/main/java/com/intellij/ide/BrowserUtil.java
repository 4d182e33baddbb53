// Stand-in for IntelliJ IDEA's BrowserUtil: logs the URL to the IDE event log, then tries the desktop browser.
package com.intellij.ide;

import com.intellij.openapi.application.IdeEventLog;

import java.awt.Desktop;
import java.net.URI;

public class BrowserUtil {
    public static void browse(String url) {
        IdeEventLog.add("browse", url);
        try {
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception ignored) {
        }
    }

    public static void browse(URI uri) {
        browse(uri.toString());
    }
}
