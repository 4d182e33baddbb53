/*
 * A scrollable panel that collects question-and-answer blocks, with the newest at the top. Each
 * answer is split into plain label lines and clickable link lines. setResult prepends a new block
 * to the shared root panel. It then trims the oldest components beyond max_line and scrolls back
 * to the top.
 */
package kd.cosmic.coding.assistant.toolWindow.askrobot;

import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

public class SearchRobotComponent extends JBScrollPane {
    /**
     * This caps the number of components in root, which include labels, links and spacers, not
     * characters or source lines.
     */
    private final int max_line = 100;
    private JPanel root = new JBPanel(new VerticalFlowLayout(10, 10));

    public SearchRobotComponent() {
        setViewportView(root);
    }

    public void setResult(String key, String content) {
        // The viewport is detached during the rebuild. The finally block always reattaches it and
        // resets the scroll, even if building fails.
        setViewportView(null);
        try {
            String[] segs = content.split("\n");
            List<String> list = new ArrayList<>(segs.length);
            for (String seg : segs) {
                seg = seg.trim();
                if (seg.indexOf("https://") > 0 || seg.indexOf("http://") > 0) {
                    seg = seg.replace("https://", "\nhttps://").replace("http://", "\nhttp://");
                    list.addAll(Arrays.asList(seg.split("\n")));
                } else {
                    list.add(seg);
                }
            }
            List<Component> cps = new ArrayList<>(list.size() + 2);
            // This is checked before anything is added. The spacer label goes last in cps, so it
            // ends up between the new block and the previous one.
            boolean first = root.getComponentCount() == 0;
            cps.add(new JBLabel("<html><b>? " + key + "</b></html>"));
            for (String seg : list) {
                seg = seg.trim();
                if (seg.startsWith("https://") || seg.startsWith("http://")) {
                    BrowserLink link = new BrowserLink(seg, seg);
                    cps.add(link);
                } else {
                    cps.add(new JBLabel(seg));
                }
            }
            if (!first) {
                cps.add(new JBLabel(" "));
            }
            // Inserting at index 0 in reverse order keeps cps order at the top. For cps [Q, A, B],
            // inserting B, then A, then Q gives Q, A, B.
            for (int n = cps.size() - 1; n >= 0; n--) {
                root.add(cps.get(n), 0);
            }
            int count = root.getComponentCount();
            if (count > max_line) {
                // This removes from the end, where the oldest blocks sit. With 105 components it
                // removes indices 104 down to 100, leaving 100, and then appends "...". Root
                // therefore holds max_line + 1 components after a trim.
                while (count-- > max_line) {
                    root.remove(count);
                }
                root.add(new JBLabel("..."));
            }
        } finally {
            setViewportView(root);
            getViewport().setViewPosition(new Point(0, 0));
        }
    }

}
