/*
 * Status tab combining the service and machine panels with a refresh button and a last-refreshed
 * stamp. A daemon loop triggers a silent refresh once the interval has passed, while a manual
 * click triggers one that shows error dialogs. Each refresh starts both panels' background updates
 * and waits on a latch for their callbacks before re-enabling the button. close stops the loop.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.status;

import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBTextField;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.servermanager.action.ServerManagerFrameContent;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;

public class StatusTab extends JBPanel {

    /**
     * Milliseconds between automatic refreshes; lastRefresh starting at 0 makes the first poll
     * refresh at once.
     */
    private long interval = 60000;
    private long lastRefresh = 0;
    private volatile boolean closed = false;

    private JButton btnRefresh = new JButton("刷新");
    private JBLabel txtLastRefreshed = new JBLabel(" ");

    private ServicePanel servicePanel = new ServicePanel();
    private MachinePanel machinePanel = new MachinePanel();

    public StatusTab() {
        initGUI();
    }

    private void initGUI() {
        setLayout(new BorderLayout());

        btnRefresh.setToolTipText("每分钟自动刷新");
        btnRefresh.addActionListener(e -> refresh(false));

        JPanel content = new JBPanel(new VerticalFlowLayout());

        JPanel jp1 = new JBPanel(new FlowLayout(FlowLayout.LEADING, 0, 5));
        jp1.add(txtLastRefreshed);

        JPanel jp2 = new JBPanel(new FlowLayout(FlowLayout.LEADING, 0, 5));
        JTextField txtIP = new JBTextField(ServerManagerFrameContent.sshClientCreator.getIP());
        txtIP.setEditable(false);
        jp2.add(new JBLabel("服务器IP:"));
        jp2.add(txtIP);


        content.add(jp2);

        content.add(servicePanel);
        content.add(machinePanel);
        // Called directly so the OS line and machine title load when the tab is built.
        machinePanel.onSelected();

        content.add(jp1);

        JPanel jp3 = new JBPanel(new FlowLayout(FlowLayout.CENTER, 0, 5));
        jp3.add(btnRefresh);

        content.add(jp3);


        add(content, BorderLayout.CENTER);

        scheduleAutoRefresh();
    }

    // polls every 2 seconds and refreshes once the interval has passed, until the tab is closed
    private void scheduleAutoRefresh() {
        ThreadUtil.runDaemon(() -> {
            while (!closed) {
                // After a refresh at time t, the next one fires on the first poll past t + 60000,
                // so within about 62 seconds.
                if (System.currentTimeMillis() > lastRefresh + interval) {
                    SwingThread.invokeLater(() -> refresh(true));
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    break;
                }
            }
        });
    }

    public void refresh(boolean silence) {
        btnRefresh.setEnabled(false);
        lastRefresh = System.currentTimeMillis();

        // Two counts, one per panel. Both panels call their callback in finally, so the latch
        // reaches zero even when a refresh fails.
        CountDownLatch cd = new CountDownLatch(2);

        servicePanel.refresh(silence, b -> cd.countDown());
        machinePanel.refresh(silence, b -> cd.countDown());

        ThreadUtil.runDaemon(() -> {
            try {
                // The wait is capped at 60 seconds. After a timeout or interrupt, the button is
                // re-enabled and the time stamped all the same.
                cd.await(60, TimeUnit.SECONDS);
            } catch (InterruptedException e) {

            }
            SwingThread.invokeLater(() -> {
                btnRefresh.setEnabled(true);
                txtLastRefreshed.setText("最近刷新: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            });
        });

    }

    public void close() {
        closed = true;
    }
}
