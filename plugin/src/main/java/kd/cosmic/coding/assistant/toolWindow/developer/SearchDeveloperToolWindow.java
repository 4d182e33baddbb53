/*
 * A tab that combines a link bar, a search field and a paged results component. The link bar holds
 * two external links and a login label. Enter, or a pager action from SearchDeveloperComponent,
 * calls search. search builds a SearchRequest, disables the inputs and runs
 * SearchManager.searchAll on a daemon thread. It then queues both the rendering and the
 * re-enabling onto the Swing thread. Login state comes from LoginUserStore. A listener refreshes
 * the label on login and logout. Clicking the label opens the login dialog or the user info
 * dialog, depending on whether an unexpired stored user exists.
 */
package kd.cosmic.coding.assistant.toolWindow.developer;

import com.intellij.icons.AllIcons;
import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBInsets;

import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.login.LoginDevDialog;
import kd.cosmic.coding.assistant.login.LoginListener;
import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.coding.assistant.login.UserInfoDialog;
import kd.cosmic.coding.assistant.search.SearchManager;
import kd.cosmic.coding.assistant.search.SearchRequest;
import kd.cosmic.coding.assistant.search.SearchResult;
import kd.cosmic.coding.assistant.toolWindow.DefaultFocusable;
import kd.cosmic.coding.assistant.util.api.ApiUtil;
import kd.cosmic.coding.assistant.util.component.ComponentUtil;
import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;

public class SearchDeveloperToolWindow extends JBPanel implements DefaultFocusable {

    private static final String link_developer = "https://developer.example/developer?productLineId=29";
    private static final String link_open = "https://dev.example/index/open";

    private SearchTextField txtSearch = new SearchTextField();
    private JBLabel lbUser = new JBLabel();
    /**
     * The lambda calls search only when the component fires a page change, long after
     * construction.
     */
    private SearchDeveloperComponent searchDeveloperComponent = new SearchDeveloperComponent((key, pageNo) -> search(key, pageNo));

    public SearchDeveloperToolWindow() {
        initGUI();
    }

    public JComponent getPreferredFocusableComponent() {
        return txtSearch.getTextEditor();
    }

    private void initGUI() {
        // The layout has three rows: the link bar, the search bar, and the results, which alone
        // take the extra height.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;

        add(createLinkBar(), c.clone());
        c.gridy++;
        add(createSearchBar(), c.clone());

        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = JBInsets.create(5, 5);
        add(searchDeveloperComponent, c.clone());

        lbUser.setIcon(AllIcons.General.User);

        lbUser.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        // Keeps the label text in step when the user logs in or out through the dialogs.
        LoginUserStore.addLoginListener(new LoginListener() {
            @Override
            public void onLogin(LoginUserInfo user) {
                changeLoginStatus();
            }

            @Override
            public void onLogout(LoginUserInfo user) {
                changeLoginStatus();
            }
        });
        lbUser.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                LoginUserInfo user = LoginUserStore.loadLoginUserInfo();
                // This uses the same null-or-expired test as changeLoginStatus, so the label text
                // and the click action always agree.
                if (user == null || user.isExpired()) {
                    LoginDevDialog.showDialog();
                } else {
                    UserInfoDialog.showDialog();
                }
            }
        });
        // Sets the label once at build time instead of waiting for a login event.
        changeLoginStatus();
    }

    private void changeLoginStatus() {
        LoginUserInfo user = LoginUserStore.loadLoginUserInfo();
        if (user == null || user.isExpired()) {
            lbUser.setText("登录  ");
            lbUser.setToolTipText("登录开发者门户后，可搜索到门户文档。");
        } else {
            lbUser.setText(user.nickname + "  ");
            lbUser.setToolTipText(null);
        }
    }

    private JPanel createLinkBar() {
        JPanel bar = new JBPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = JBInsets.create(5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridx = 0;
        c.weightx = 1;
        // An empty panel with weightx 1 takes up the spare width, pushing the links and the login
        // label to the right edge.
        bar.add(new JBPanel(), c.clone());

        c.weightx = 0;
        c.gridx++;
        BrowserLink link1 = new BrowserLink("开发者社区", link_developer);
        bar.add(link1, c.clone());

        c.gridx++;
        BrowserLink link2 = new BrowserLink("开发者门户", link_open);
        bar.add(link2, c.clone());
        c.gridx++;
        bar.add(lbUser, c.clone());
        // Like the portal items, this link's target goes through replaceURL with a supplier of
        // ApiUtil.getAuthedURL, not the raw address.
        ComponentUtil.replaceURL(link2, () -> {
            return ApiUtil.getAuthedURL(link_open);
        });

        return bar;
    }

    private JPanel createSearchBar() {
        JPanel bar = new JBPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = JBInsets.create(5, 5);
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 1;
        bar.add(txtSearch, c.clone());
        txtSearch.getTextEditor().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    search(txtSearch.getTextEditor().getText().trim(), 1);
                }
            }
        });

        return bar;
    }

    private AtomicBoolean searching = new AtomicBoolean();

    private void search(String key, int pageNo) {
        // Empty or one-character keys are ignored. compareAndSet lets only one caller through this
        // block at a time.
        if (key.length() > 1 && searching.compareAndSet(false, true)) {
            try {
                SearchRequest req = new SearchRequest();
                req.pageNo = pageNo;
                req.key = key;
                // The field and the results panel, including its pager controls, are disabled
                // before the worker starts.
                setEnableOnSearch(false);
                ThreadUtil.runDaemon(() -> {
                    try {
                        SearchResult ret = SearchManager.searchAll(req);
                        SwingThread.invokeLater(() -> searchDeveloperComponent.setResult(key, ret));
                    } finally {
                        // This is queued after the rendering, so the Swing thread shows the
                        // results before re-enabling the inputs. If searchAll throws, only the
                        // re-enable is queued and the old results remain.
                        SwingThread.invokeLater(() -> setEnableOnSearch(true));
                    }
                });
            } finally {
                // The flag is cleared as soon as the worker has been started, in the caller's
                // thread, not when the search finishes.
                searching.set(false);
            }
        }
    }

    /**
     * searchDeveloperComponent.setEnabled also toggles the tracked pager controls of the current
     * page.
     */
    private void setEnableOnSearch(boolean b) {
        txtSearch.setEnabled(b);
        searchDeveloperComponent.setEnabled(b);
    }

    @Override
    public void defaultFocus() {
        txtSearch.requestFocus();
    }

}
