/*
 * Titled panel showing CPU, memory and disk usage as labels with progress bars, plus an
 * operating-system line. Placeholder values from an empty MachineInfo appear first. The OS
 * description and virtual-machine check are fetched once in the background on the first onSelected
 * call, while usage figures arrive through refresh. Every remote read here runs on a daemon
 * thread, and widget changes are posted back through SwingThread.invokeLater.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.status;

import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;

import java.awt.BorderLayout;

import javax.swing.JProgressBar;
import javax.swing.border.TitledBorder;

import kd.cosmic.coding.assistant.servermanager.action.SshClientCreator;
import kd.cosmic.coding.assistant.servermanager.action.tab.TabbedComponent;
import kd.cosmic.coding.assistant.util.callback.Callback;
import kd.cosmic.coding.assistant.util.ssh.MachineInfo;
import kd.cosmic.coding.assistant.util.ssh.SshClient;
import kd.cosmic.coding.assistant.util.ssh.SshUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;

public class MachinePanel extends JBPanel implements TabbedComponent {
    private boolean inited = false;
    /**
     * Used as the error dialog heading. initData changes only the border title, so dialogs keep
     * this text even on a virtual machine.
     */
    private String title = "物理机状态";

    private JBLabel cpu = new JBLabel();
    /**
     * Range 0 to 100, fed the CPU percentage directly, whereas the memory and disk bars get their
     * maximum reset on every update.
     */
    private JProgressBar cpuUsagePercent = new JProgressBar(0, 100);
    private JBLabel memory = new JBLabel();
    private JProgressBar memoryUsagePercent = new JProgressBar(0, 100);
    private JBLabel disk = new JBLabel();
    private JProgressBar diskUsagePercent = new JProgressBar(0, 100);
    private JBLabel uname = new JBLabel();

    private TitledBorder titledBorder;

    public MachinePanel() {
        initGUI();
    }

    private void initGUI() {

        setLayout(new VerticalFlowLayout(10));

        JBPanel jp = new JBPanel(new BorderLayout(10, 5));
        jp.add(cpu, BorderLayout.NORTH);
        jp.add(cpuUsagePercent, BorderLayout.CENTER);

        add(jp);

        jp = new JBPanel(new BorderLayout(10, 5));
        jp.add(memory, BorderLayout.NORTH);
        jp.add(memoryUsagePercent, BorderLayout.CENTER);
        add(jp);

        jp = new JBPanel(new BorderLayout(10, 5));
        jp.add(disk, BorderLayout.NORTH);
        jp.add(diskUsagePercent, BorderLayout.CENTER);
        add(jp);

        jp = new JBPanel(new BorderLayout(10, 5));
        jp.add(uname, BorderLayout.CENTER);
        add(jp);

        titledBorder = IdeBorderFactory.createTitledBorder(title);
        setBorder(titledBorder);
    }

    @Override
    public void onSelected() {
        if (!inited) {
            inited = true;
            initData();
        }
    }

    private void initData() {
        setMachineInfo(new MachineInfo());

        ThreadUtil.runDaemon(() -> {
            try (SshClient ssh = SshClientCreator.sshClient()) {
                // A failure in either query is swallowed, leaving the placeholder OS text and the
                // default border title.
                String name = SshUtil.getOS(ssh).getDescription();
                boolean isVM = SshUtil.isVM(ssh);
                SwingThread.invokeLater(() -> {
                    uname.setText("操作系统:  " + name);
                    titledBorder.setTitle(isVM ? "虚拟机状态" : "物理机状态");
                });
            } catch (Exception e) {
            }
        });
    }

    private void setMachineInfo(MachineInfo mi) {
        cpu.setText("处理器:  " + mi.cpus + "C " + mi.cpuModelName + "  " + mi.cpuUsage + "%");
        memory.setText("内存:  " + mi.memUsedGB + "/" + mi.memTotalGB + "G  " + mi.getMemoryUsedPercent());
        disk.setText("磁盘:  " + mi.diskUsedGB + "/" + mi.diskTotalGB + "G  " + mi.getDiskUsedPercent());

        cpuUsagePercent.setValue(mi.cpuUsage.intValue());

        // progress bars count in tenths of a GB
        memoryUsagePercent.setMaximum((int) (mi.memTotalGB * 10));
        // With 15.6 GB total and 7.83 GB used, the maximum becomes 156 and this value 78; the int
        // cast truncates rather than rounds.
        memoryUsagePercent.setValue((int) (mi.memUsedGB * 10));
        diskUsagePercent.setMaximum((int) (mi.diskTotalGB * 10));
        diskUsagePercent.setValue((int) (mi.diskUsedGB * 10));
    }

    /**
     * Fetches a full MachineInfo in the background. cb receives true in the finally block whether
     * the fetch succeeded or failed, so a caller counting completions is not left waiting. silence
     * suppresses only the error dialog.
     */
    public void refresh(boolean silence, Callback<Boolean> cb) {
        ThreadUtil.runDaemon(() -> {
            try (SshClient ssh = SshClientCreator.sshClient()) {
                MachineInfo mi = SshUtil.getMachineInfo(ssh);
                SwingThread.invokeLater(() -> setMachineInfo(mi));
            } catch (Exception e) {
                if (!silence) {
                    SwingThread.invokeLater(() -> Messages.showErrorDialog(this, "错误信息: " + e.getMessage(), "获取-" + title));
                }
            } finally {
                cb.callback(true);
            }
        });
    }
}
