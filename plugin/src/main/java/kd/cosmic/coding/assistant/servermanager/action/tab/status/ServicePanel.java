/*
 * Titled panel listing three server services, each as a row with a status label, start and stop
 * buttons and, for two of them, a browse link. A row's own buttons run the start or stop command
 * on a daemon thread and then re-query that service. The panel-wide refresh queries every row over
 * one shared SSH client. The per-row refreshing flag keeps that panel-wide refresh away from a row
 * whose start or stop is still running, so its in-progress label is not overwritten.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.status;

import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.JButton;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerFrameContent;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerStore;
import kd.cosmic.coding.assistant.servermanager.action.SshClientCreator;
import kd.cosmic.coding.assistant.util.callback.Callback;
import kd.cosmic.coding.assistant.util.component.ComponentUtil;
import kd.cosmic.coding.assistant.util.ssh.SshClient;
import kd.cosmic.coding.assistant.util.ssh.SshUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;

public class ServicePanel extends JBPanel {
    private class ServiceItemPanel extends JBPanel {
        String title;
        String serviceName;
        JBLabel txtStatus = new JBLabel();
        JButton btnStart = new JButton("启动");
        JButton btnStop = new JButton("停止");
        BrowserLink link;
        /**
         * Set on the event thread by a button and cleared on a daemon thread, hence volatile.
         */
        volatile boolean refreshing = false;

        ServiceItemPanel(String title, String serviceName, Supplier<String> url) {
            this.title = title;

            this.serviceName = serviceName;

            setLayout(new FlowLayout(FlowLayout.LEADING));
            add(new JBLabel(title));

            add(txtStatus);
            add(btnStart);
            add(btnStop);

            // Only rows given a URL supplier get a link, and it stays disabled until a status
            // check reports the service active.
            if (url != null) {
                link = new BrowserLink("浏览", "");
                ComponentUtil.replaceURL(link, url);
                link.setEnabled(false);
                add(link);
            }

            // Rows start in the pending state with both buttons disabled until the first
            // successful status check.
            setStatus("待检测");

            btnStart.setEnabled(false);
            btnStop.setEnabled(false);

            this.btnStart.addActionListener(a -> {
                refreshing = true;

                this.btnStart.setEnabled(false);
                setStatus("正在启动...");

                // The finally block still runs after a failed start despite the return in catch.
                // The row is therefore re-queried with a fresh client and its in-progress label
                // replaced. refreshing is cleared in an inner finally even if that re-query
                // throws.
                ThreadUtil.runDaemon(() -> {
                    try (SshClient ssh = SshClientCreator.sshClient()) {
                        SshUtil.startService(ssh, serviceName);
                    } catch (Exception e) {
                        SwingThread.invokeLater(() -> Messages.showErrorDialog(ServicePanel.this, "错误信息: " + e.getMessage(), "启动" + title));
                        return;
                    } finally {
                        try (SshClient ssh = SshClientCreator.sshClient()) {
                            refresh(ssh, false);
                        } finally {
                            refreshing = false;
                        }
                    }
                });
            });

            this.btnStop.addActionListener(a -> {
                refreshing = true;

                this.btnStop.setEnabled(false);
                setStatus("正在停止...");

                ThreadUtil.runDaemon(() -> {
                    try (SshClient ssh = SshClientCreator.sshClient()) {
                        SshUtil.stopService(ssh, serviceName);
                    } catch (Exception e) {
                        SwingThread.invokeLater(() -> Messages.showErrorDialog(ServicePanel.this, "错误信息: " + e.getMessage(), "停止" + title));
                        return;
                    } finally {

                        try (SshClient ssh = SshClientCreator.sshClient()) {
                            refresh(ssh, false);
                        } finally {
                            refreshing = false;
                        }
                    }
                });
            });
        }

        boolean isRefreshing() {
            return refreshing;
        }

        /**
         * Queries on the caller's thread, which is a daemon thread in every call shown, and posts
         * only the widget updates. After a successful query exactly one of start and stop is
         * enabled, and the link follows the stop button.
         */
        void refresh(SshClient ssh, boolean silence) {
            try {
                boolean active = SshUtil.isServiceActive(ssh, serviceName);
                SwingThread.invokeLater(() -> {
                    setStatus(active ? "已启动" : "已停止");
                    btnStart.setEnabled(!active);
                    btnStop.setEnabled(active);
                    if (link != null) {
                        link.setEnabled(active);
                    }
                });
            } catch (Exception e) {
                if (!silence) {
                    SwingThread.invokeLater(() -> Messages.showErrorDialog(ServicePanel.this, "错误信息: " + e.getMessage(), "刷新-" + title));
                }
            }
        }

        void setStatus(String text) {
            txtStatus.setText(text);
        }
    }

    private List<ServiceItemPanel> itemList = new ArrayList<>();
    private String title = "苍穹服务状态";

    public ServicePanel() {
        initGUI();
    }

    private void initGUI() {
        setLayout(new VerticalFlowLayout());

        // The MC URL is computed once here. The microservice URL is looked up from
        // ServerManagerStore each time the supplier is called.
        String mcURL = CosmicUtil.getMCURL(ServerManagerFrameContent.sshClientCreator.getIP());
        Supplier<String> mserviceURLSupplier = () -> ServerManagerStore.getCurrentTenantURL(ServerManagerFrameContent.sshClientCreator.getIP());

        itemList.add(new ServiceItemPanel("MC服务", ServiceNames.MC.getServiceName(), () -> mcURL));
        itemList.add(new ServiceItemPanel("微服务  ", ServiceNames.MSERVICE.getServiceName(), mserviceURLSupplier));
        itemList.add(new ServiceItemPanel("轻分析  ", ServiceNames.QING.getServiceName(), null));

        for (ServiceItemPanel item : itemList) {
            add(item);
        }

        setBorder(IdeBorderFactory.createTitledBorder(title));
    }

    // items busy with a start/stop are skipped
    public void refresh(boolean silence, Callback<Boolean> cb) {
        // One client serves all rows in turn, and cb runs in finally even when connecting fails. A
        // row skipped as busy gets its status from its own start or stop handler instead.
        ThreadUtil.runDaemon(() -> {
            try (SshClient ssh = SshClientCreator.sshClient()) {
                for (ServiceItemPanel item : itemList) {
                    if (!item.isRefreshing()) {
                        item.refresh(ssh, silence);
                    }
                }
            } finally {
                cb.callback(true);
            }
        });
    }
}
