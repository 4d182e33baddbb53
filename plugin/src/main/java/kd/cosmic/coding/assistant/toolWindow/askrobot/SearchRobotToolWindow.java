/*
 * A tab with a search field on top and a growing answer panel below. Pressing Enter sends the
 * trimmed text to SearchManager.searchRobot on a daemon thread. The reply is queued to
 * SearchRobotComponent on the Swing thread. The searching flag allows one request at a time. Enter
 * presses made while a request is pending are dropped, not queued.
 */
package kd.cosmic.coding.assistant.toolWindow.askrobot;

import com.intellij.ui.SearchTextField;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBInsets;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.search.SearchManager;
import kd.cosmic.coding.assistant.toolWindow.DefaultFocusable;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;

public class SearchRobotToolWindow extends JBPanel implements DefaultFocusable {

    private SearchTextField txtSearch = new SearchTextField();
    private SearchRobotComponent searchRobotComponent = new SearchRobotComponent();

    public SearchRobotToolWindow() {
        initGUI();
    }

    public JComponent getPreferredFocusableComponent() {
        return txtSearch.getTextEditor();
    }

    private void initGUI() {
        setLayout(new GridBagLayout());
        // The layout is a single column. Row 0 is the search bar, filled horizontally. Row 1 holds
        // the answers and takes all extra height.
        GridBagConstraints c = new GridBagConstraints();
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1;
        c.gridx = 0;
        c.gridy = 0;

        add(createSearchBar(), c.clone());

        c.gridy++;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = JBInsets.create(5, 5);
        add(searchRobotComponent, c.clone());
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

    /**
     * Shared between the key listener on the Swing thread and the worker thread, hence the atomic
     * type.
     */
    private AtomicBoolean searching = new AtomicBoolean();

    private void search(String key, int pageNo) {
        // Empty or one-character queries are ignored, so "a" does nothing and "ab" searches.
        // compareAndSet succeeds only when no request is running.
        if (key.length() > 1 && searching.compareAndSet(false, true)) {
            ThreadUtil.runDaemon(() -> {
                try {
                    // The request runs on a background thread; only the rendering is queued on the
                    // Swing thread.
                    String ret = SearchManager.searchRobot(key);
                    SwingThread.invokeLater(() -> searchRobotComponent.setResult(key, ret));
                } finally {
                    // The flag is cleared in the worker even when the search throws. This can
                    // happen before the queued rendering runs, so a new request may start before
                    // the previous answer appears.
                    searching.set(false);
                }
            });
        }
    }

    @Override
    public void defaultFocus() {
        txtSearch.requestFocus();
    }

}
