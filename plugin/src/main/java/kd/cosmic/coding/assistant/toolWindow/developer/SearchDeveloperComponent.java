/*
 * A scrollable results page for a paged search. Each setResult call replaces everything with one
 * of three things: an error line, a "not found" line, or numbered item links followed by a pager
 * footer. Pager actions call back through GoPage with the same key, so the owner runs the search
 * and calls setResult again. enableComponentList holds only the current page's pager controls, so
 * setEnabled can switch them off while a search runs.
 */
package kd.cosmic.coding.assistant.toolWindow.developer;

import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextField;

import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import kd.cosmic.coding.assistant.search.SearchResult;
import kd.cosmic.coding.assistant.search.SearchSourceType;
import kd.cosmic.coding.assistant.util.api.ApiUtil;
import kd.cosmic.coding.assistant.util.component.ComponentUtil;

public class SearchDeveloperComponent extends JBScrollPane {
    private JPanel root = new JBPanel(new VerticalFlowLayout(10, 10));
    /**
     * The callback invoked by the previous and next buttons and by the page field.
     */
    private final GoPage gp;

    public SearchDeveloperComponent(GoPage gp) {
        super();
        setViewportView(root);
        this.gp = gp;
    }

    /**
     * Rebuilt on every setResult, so stale controls from an earlier page are never toggled.
     */
    private List<JComponent> enableComponentList = new ArrayList<>();

    @Override
    public void setEnabled(boolean enabled) {
        // Swing's setEnabled does not cascade to children, so the tracked pager controls are
        // toggled explicitly.
        super.setEnabled(enabled);
        for (JComponent c : enableComponentList) {
            c.setEnabled(enabled);
        }
    }

    public void setResult(String key, SearchResult ret) {
        // The viewport is detached while root is cleared and refilled. The finally block restores
        // it on the early returns too.
        setViewportView(null);
        enableComponentList.clear();
        root.removeAll();
        try {
            // An error message wins over any items, which are then not read.
            if (ret.errorMessage != null) {
                root.add(new JBLabel(ret.errorMessage));
                return;
            }
            int n = ret.items.size();
            if (n == 0) {
                root.add(new JLabel("未找到相关资料"));
                return;
            }
            // Numbering continues across pages. With pageNo 3 and pageSize 10 it starts at 20, so
            // the first item shows as 21.
            int itemNo = (ret.pageNo - 1) * ret.pageSize;
            for (int i = 0; i < n; i++) {
                itemNo++;
                SearchResult.Item item = ret.items.get(i);
                JPanel jp = new JBPanel(new VerticalFlowLayout());
                BrowserLink link = new BrowserLink("<html>" + itemNo + ". " + remarkHTML(item.title, null) + "</html>", item.url);
                // For portal items, the link target goes through ComponentUtil.replaceURL with a
                // supplier of ApiUtil.getAuthedURL(item.url) instead of the raw url.
                if (item.sourceType == SearchSourceType.portal) {
                    ComponentUtil.replaceURL(link, () -> ApiUtil.getAuthedURL(item.url));
                }
                jp.add(link);
                // The bold source label, plus the item's own tip if it has one. The link always
                // gets this tooltip, and the item panel gets it only when content is shown.
                String tip = "<b>[" + item.sourceType.getLabel() + "]</b>";
                if (item.tip != null && !item.tip.isEmpty()) {
                    tip += " " + item.tip;
                }
                if (item.content != null && !item.content.isEmpty()) {
                    jp.add(new JBLabel("<html>&nbsp;&nbsp;&nbsp;&nbsp;" + remarkHTML(item.content, null) + "</html>"));
                    jp.setToolTipText("<html>" + tip + "</html>");
                }
                link.setToolTipText("<html>" + tip + "</html>");
                root.add(jp);
            }
            JPanel footer = new JBPanel(new FlowLayout(FlowLayout.LEADING));
            JButton btnPre = new JButton("上一页");
            // The buttons capture ret, so they move relative to the page being displayed.
            btnPre.addActionListener(e -> {
                gp.go(key, ret.pageNo - 1);
            });
            // Previous is off on page 1 and next is off on the last page. With pageNo 2 and
            // totalPage 2, previous is on and next is off.
            btnPre.setEnabled(ret.pageNo > 1);
            footer.add(btnPre);
            JButton btnNext = new JButton("下一页");
            btnNext.addActionListener(e -> {
                gp.go(key, ret.pageNo + 1);
            });
            btnNext.setEnabled(ret.pageNo < ret.totalPage);
            footer.add(btnNext);
            JBTextField txtPage = new JBTextField(3);
            txtPage.setHorizontalAlignment(SwingConstants.CENTER);
            txtPage.setText(String.valueOf(ret.pageNo));
            txtPage.addKeyListener(new KeyAdapter() {
                @Override
                public void keyReleased(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                        String no = txtPage.getText().trim();
                        boolean accept = false;
                        // Only a digit string within 1..totalPage is accepted. Anything else puts
                        // the current page number back in the field. With totalPage 5, "0", "7" or
                        // "x" all revert.
                        if (no.matches("\\d+")) {
                            int pageNo = Integer.parseInt(no);
                            if (pageNo > 0 && pageNo <= ret.totalPage) {
                                gp.go(key, pageNo);
                                accept = true;
                            }
                        }
                        if (!accept) {
                            txtPage.setText(String.valueOf(ret.pageNo));
                        }
                    }
                }
            });
            // a button off by the rule above stays off when the owner re-enables the controls
            if (btnPre.isEnabled()) {
                enableComponentList.add(btnPre);
            }
            if (btnNext.isEnabled()) {
                enableComponentList.add(btnNext);
            }
            // The page field is always tracked, unlike the buttons.
            enableComponentList.add(txtPage);
            JPanel jpPage = new JBPanel(new FlowLayout(FlowLayout.LEADING, 0, 5));
            jpPage.add(new JLabel("第"));
            jpPage.add(txtPage);
            jpPage.add(new JLabel("/" + ret.totalPage + "页"));
            footer.add(jpPage);
            root.add(footer);
        } finally {
            setViewportView(root);
        }
    }

    /**
     * With a null tagName, the <em> highlight markers are stripped, so "a<em>b</em>" becomes "ab".
     * Otherwise they are renamed, so tag "b" gives "a<b>b</b>". A null string returns null.
     */
    private String remarkHTML(String s, String tagName) {
        if (tagName == null) {
            return s == null ? null : s.replace("<em>", "").replace("</em>", "");
        }
        return s == null ? null : s.replace("<em>", "<" + tagName + ">").replace("</em>", "</" + tagName + ">");
    }

    interface GoPage {
        void go(String key, int pageNo);
    }
}
