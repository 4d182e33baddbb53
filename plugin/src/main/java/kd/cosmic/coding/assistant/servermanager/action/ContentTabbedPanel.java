/*
 * Hosts the server-manager tabs after login, stacked down the left edge: service status, initial
 * settings, upload and download, and other settings. Selecting a tab that implements
 * TabbedComponent calls its onSelected hook. refresh and close pass through to the tabs kept in
 * fields, so those fields must be set in initGUI before either is called.
 */
package kd.cosmic.coding.assistant.servermanager.action;

import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTabbedPane;

import java.awt.BorderLayout;
import java.awt.Component;

import kd.cosmic.coding.assistant.servermanager.action.tab.TabbedComponent;
import kd.cosmic.coding.assistant.servermanager.action.tab.other.OtherTab;
import kd.cosmic.coding.assistant.servermanager.action.tab.status.StatusTab;
import kd.cosmic.coding.assistant.servermanager.action.tab.switchip.SwitchIpTab;
import kd.cosmic.coding.assistant.servermanager.action.tab.updown.UpDownTab;

public class ContentTabbedPanel extends JBPanel {

    private StatusTab statusTab;
    private SwitchIpTab switchIpTab;
    private UpDownTab updownTab;

    private String projectBasePath;

    public ContentTabbedPanel(String projectBasePath) {
        this.projectBasePath = projectBasePath;
        initGUI();
    }

    private void initGUI() {
        setLayout(new BorderLayout());

        JBTabbedPane tp = new JBTabbedPane(JBTabbedPane.LEFT);
        tp.addTab("服务概况", statusTab = new StatusTab());
        tp.addTab("初始化设置", switchIpTab = new SwitchIpTab());
        tp.addTab("上传与下载", updownTab = new UpDownTab());
        tp.addTab("其它设置", new OtherTab());

        add(tp, BorderLayout.CENTER);

        // Fires on every selection change, including programmatic ones. Tabs that do not implement
        // TabbedComponent are skipped.
        tp.addChangeListener(e -> {
            Component selectedComponent = tp.getSelectedComponent();
            if(selectedComponent instanceof TabbedComponent) {
                ((TabbedComponent) selectedComponent).onSelected();
            }
        });

        // Only the status tab is refreshed here, non-silently. The other tabs load their content
        // when first selected or through their own constructors.
        refresh(false);
    }

    public void refresh(boolean silence) {
        statusTab.refresh(silence);
    }

    /**
     * The status tab stops its polling, the switch-IP and up/down tabs save their fields; the other
     * tab has no close step.
     */
    public void close() {
        statusTab.close();
        switchIpTab.close();
        updownTab.close();
    }
}
