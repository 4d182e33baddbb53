/*
 * Panel with two server switches driven over SSH: enabling MC development-resource sync and
 * toggling Nginx directory listing, plus a browse link built from the server IP. Both buttons
 * start disabled, and the first onSelected call reads the current remote state and enables them.
 * Each action opens its own SshClient from SshClientCreator and closes it when done. The on flag
 * mirrors the last known Nginx state so the toggle button can flip it.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.other;

import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.components.JBPanel;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerFrameContent;
import kd.cosmic.coding.assistant.servermanager.action.SshClientCreator;
import kd.cosmic.coding.assistant.servermanager.action.tab.TabbedComponent;
import kd.cosmic.coding.assistant.util.ssh.SshClient;
import kd.cosmic.coding.assistant.util.ssh.SshUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;

public class OtherTab extends JBPanel implements TabbedComponent {
    private boolean inited = false;

    private JButton btnSync = new JButton("MC启用同步开发资源");
    private JButton btnNginx = new JButton("启用目录浏览");
    private BrowserLink link;


    /**
     * Last known Nginx autoindex state: the toggle button sends its negation, and setStatus
     * derives the button label from it.
     */
    private boolean on = false;

    public OtherTab() {
        initGUI();
    }

    private void initGUI() {
        setLayout(new FlowLayout(FlowLayout.LEADING));

        link = new BrowserLink("浏览appstore", CosmicUtil.getAppStore(ServerManagerFrameContent.sshClientCreator.getIP()));
        JBPanel jp = new JBPanel();
        jp.add(btnSync);
        jp.add(new JLabel("  "));
        jp.add(btnNginx);
        jp.add(link);

        btnSync.setEnabled(false);
        btnSync.addActionListener(e -> setMCDevSyncEnabled());

        btnNginx.setEnabled(false);
        btnNginx.addActionListener(e -> switchOnOff(!on));

        add(jp);
    }

    /**
     * Enables sync on the calling thread and disables the button only after that succeeds. The mc
     * restart then runs on a daemon thread with a second client, because the first one closes when
     * this try block ends. The success message appears before the restart has finished.
     */
    private void setMCDevSyncEnabled() {
        try (SshClient ssh = SshClientCreator.sshClient()) {

            SshUtil.setMCDevSyncEnabled(ssh);

            btnSync.setEnabled(false);

            ThreadUtil.runDaemon(() -> {
                try (SshClient ssh2 = SshClientCreator.sshClient()) {
                    try {
                        SshUtil.restartService(ssh2, "mc");
                        SwingThread.invokeLater(() -> {
                            Messages.showInfoMessage("集群管理->打开集群->同步开发资源", "重启完毕, 请登录MC操作:");
                        });

                    } catch (Exception e1) {
                        SwingThread.invokeLater(() -> Messages.showErrorDialog(this, e1.getMessage(), "重启MC失败"));
                    }
                }
            });

            Messages.showInfoMessage("将重启MC...", "启用成功");
        } catch (Exception e) {
            Messages.showErrorDialog(this, e.getMessage(), btnSync.getText() + "失败");
        }
    }

    private void switchOnOff(boolean on) {
        try (SshClient ssh = SshClientCreator.sshClient()) {

            SshUtil.setNginxAutoIndex(ssh, on);

            // The flag changes only after the remote call succeeds, so a failure leaves both flag
            // and label as they were.
            this.on = on;
            setStatus();

        } catch (Exception e) {
            Messages.showErrorDialog(this, e.getMessage(), btnNginx.getText() + "失败");
        }
    }

    @Override
    public void onSelected() {
        if (!inited) {
            inited = true;
            initData();
        }
    }

    private void setStatus() {
        btnNginx.setEnabled(true);
        btnNginx.setText(on ? "禁用目录浏览" : "启用目录浏览");
    }

    /**
     * Each probe uses its own client and swallows failures. If the sync check fails, the sync
     * button stays disabled; if the Nginx check fails, on stays false. In both cases setStatus
     * still enables the toggle.
     */
    private void initData() {
        try (SshClient ssh = SshClientCreator.sshClient()) {
            btnSync.setEnabled(!SshUtil.isMCDevSyncEnabled(ssh));
        } catch (Exception e) {
        }

        try (SshClient ssh = SshClientCreator.sshClient()) {
            this.on = SshUtil.isNginxAutoIndex(ssh);
        } catch (Exception e) {
        }

        setStatus();
    }
}
