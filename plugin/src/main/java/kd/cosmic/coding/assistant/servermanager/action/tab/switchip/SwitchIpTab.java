/*
 * Builds an IDE settings panel that collects database, ZK and cluster/tenant values for the remote
 * host, persists them through ServerManagerStore, and launches background jobs that rewrite the
 * host's IP-dependent configuration or reset passwords. Loading is lazy: onSelected runs initData
 * once, which restores saved values and, if cluster or tenant was never saved, queries the MC
 * database to fill them in. Every read of the form goes through getSwitchConfig, which builds a
 * SwitchConfig snapshot and also writes every field back to the store and to the Const defaults,
 * so any read is also a save. Long jobs run on a daemon thread with the action buttons disabled,
 * log lines are sent back to the Swing thread, and the buttons are re-enabled in finally.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.switchip;

import com.intellij.openapi.ui.ComboBox;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.ui.components.JBTextArea;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.global.CosmicIcons;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerFrameContent;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerStore;
import kd.cosmic.coding.assistant.servermanager.action.tab.TabbedComponent;
import kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator.IPConfigUpdator;
import kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator.PasswordReset;
import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDB;
import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDBType;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.Pair;
import kd.cosmic.coding.assistant.util.ssh.SshClient;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.thread.ThreadUtil;
import kd.cosmic.coding.assistant.util.zookeeper.ZKClient;

import org.jetbrains.annotations.Nullable;

public class SwitchIpTab extends JBPanel implements TabbedComponent {
    /**
     * Guards initData so that restoring settings and the MC lookup happen on first selection only;
     * close saves only when this is true, so a tab that was never opened does not overwrite the
     * store with the defaults set in createConfigPanel.
     */
    private boolean inited = false;

    private JBTextField txtClusterNumber = new JBTextField();
    private JBTextField txtTenantNumber = new JBTextField();
    private JBTextField zkAddress = new JBTextField();
    /**
     * Lists every ServerDBType constant; the item listener in createConfigPanel rewrites dbPort
     * whenever another type is selected.
     */
    private ComboBox<ServerDBType> cbType = new ComboBox<>(ServerDBType.values());
    private JBTextField dbPort = new JBTextField();
    private JBTextField dbUser = new JBTextField();
    private JBPasswordField dbPWD = new JBPasswordField();
    private JBTextField dbMC = new JBTextField();
    private JBTextArea zkItems = new JBTextArea();

    private JButton btnDefaultZKItems = new JButton("恢复默认值");
    private JButton btnRequestClusterAndTenant = new JButton("获取集群与租户编码");
    private JButton btnDoSwitchIP = new JButton("一键设置IP");
    private JButton btnResetMC = new JButton("重置MC密码");
    private JButton btnResetCosmic = new JButton("重置租户密码");
    /**
     * Read-only log area that appendLog fills and each job clears before it starts.
     */
    private JBTextArea txtLog = new JBTextArea();

    /**
     * 是否已初始化集群与租户信息
     */
    private boolean clusterAndTenantInited = false;

    /**
     * Only the components are built here; stored values and the database lookup wait until the tab
     * is first selected.
     */
    public SwitchIpTab() {
        initGUI();
    }

    /**
     * The configuration form sits on the west side and the log with the three action buttons fills
     * the center.
     */
    private void initGUI() {
        setLayout(new BorderLayout(10, 10));

        add(createConfigPanel(), BorderLayout.WEST);

        JPanel jp = new JBPanel(new BorderLayout());
        jp.add(new JBLabel("设置信息"), BorderLayout.NORTH);

        JPanel btnPanel = new JBPanel(new GridLayout(1, 3));
        btnPanel.add(btnDoSwitchIP);
        btnPanel.add(btnResetMC);
        btnPanel.add(btnResetCosmic);
        jp.add(btnPanel, BorderLayout.SOUTH);

        // The listeners run on the event thread; each action validates there and then hands the
        // long work to a daemon thread.
        btnDoSwitchIP.addActionListener(e -> doSwitchIP());
        btnResetMC.addActionListener(e -> doResetMC());
        btnResetCosmic.addActionListener(e -> doResetCosmic());

        jp.add(new JBScrollPane(txtLog), BorderLayout.CENTER);
        txtLog.setEditable(false);

        add(jp, BorderLayout.CENTER);

        jp.setBorder(IdeBorderFactory.createTitledBorder("初始化设置"));

        btnDoSwitchIP.setToolTipText("初始化服务器或IP地址发生变化，苍穹服务的诸多配置项需同步设置，在此一键完成设置。");
        btnResetMC.setToolTipText("重置admin密码");
        btnResetCosmic.setToolTipText("重置administrator密码");
    }

    @Override
    public void onSelected() {
        if (!inited) {
            inited = true;
            initData();
        }
    }

    /**
     * Values are applied in priority order: saved non-blank values replace the defaults from
     * createConfigPanel, and a detected database type overrides both the saved type and the saved
     * port.
     */
    private void initData() {
        Map<String, String> map = ServerManagerStore.getSwitchIP();
        //上次保存的集群与租户编码
        String savedClusterNumber = map.get(ServerManagerStore.switchip_clusterNumber);
        String savedTenantNumber = map.get(ServerManagerStore.switchip_tenantNumber);

        String savedDbType = map.get(ServerManagerStore.switchip_dbType);
        String savedDbUser = map.get(ServerManagerStore.switchip_dbUser);
        String savedDbPassword = map.get(ServerManagerStore.switchip_dbPassword);
        String savedDbPort = map.get(ServerManagerStore.switchip_dbPort);
        String savedDbMC = map.get(ServerManagerStore.switchip_dbMC);
        String savedZkAddress = map.get(ServerManagerStore.switchip_zkAddress);

        // A null or blank saved value leaves the field's current default in place rather than
        // clearing it.
        if (savedClusterNumber != null && savedClusterNumber.trim().length() > 0) {
            txtClusterNumber.setText(savedClusterNumber);
        }
        if (savedTenantNumber != null && savedTenantNumber.trim().length() > 0) {
            txtTenantNumber.setText(savedTenantNumber);
        }
        
        if (savedDbUser != null && savedDbUser.trim().length() > 0) {
            dbUser.setText(savedDbUser);
        }
        if (savedDbPassword != null && savedDbPassword.trim().length() > 0) {
            dbPWD.setText(savedDbPassword);
        }
        if (savedDbMC != null && savedDbMC.trim().length() > 0) {
            dbMC.setText(savedDbMC);
        }
        // A saved ZK address is kept only if it begins with the current SSH host's IP and a colon,
        // so a value saved for another host is dropped and the default "<ip>:2181" stays.
        if (savedZkAddress != null && savedZkAddress.trim().length() > 0
                && savedZkAddress.startsWith(ServerManagerFrameContent.sshClientCreator.getIP() + ":")) {
            zkAddress.setText(savedZkAddress);
        }

        // The detected type's default port replaces any saved port, because a saved port may
        // belong to a different database type.
        ServerDBType detectedDBType = ServerManagerFrameContent.sshClientCreator.getDetectedDBType();
        if (detectedDBType != null) {
            cbType.setSelectedItem(detectedDBType);
            dbPort.setText(String.valueOf(detectedDBType.getPort()));
        } else {
            if (savedDbType != null) {
                cbType.setSelectedItem(ServerDBType.get(savedDbType));
            }
            if (savedDbPort != null) {
                dbPort.setText(savedDbPort);
            } else {
                // With no saved port, the port comes from whichever type is now selected, which
                // may be the saved type or the combo's first item.
                dbPort.setText(String.valueOf(cbType.getItem().getPort()));
            }
        }

        String savedZkItems = map.get(ServerManagerStore.switchip_zkItems);

        // Null means no items were ever saved; the bundled defaults are loaded without being
        // pushed to the UI, because the text is set on the next line.
        if (savedZkItems == null) {
            savedZkItems = loadDefaultZKItems(false);
        }
        zkItems.setText(savedZkItems);
        zkItems.setCaretPosition(0);

        // Only null is tested, so a pair saved as empty strings by an earlier getSwitchConfig
        // still counts as initialized and the database lookup is skipped.
        if (savedClusterNumber != null && savedTenantNumber != null) {
            //如果这两个值都存在，就认为已初始化
            clusterAndTenantInited = true;
        } else {
            // Silent mode, so a database that cannot be reached while the tab opens produces no
            // dialog.
            initClusterAndTenant(true);
        }
    }

    /**
     * 初始化集群与租户编码
     *
     * @param silence 安静模式，有错时不给出提示
     */
    private boolean initClusterAndTenant(boolean silence) {
        // The fields are read silently: an empty cluster or tenant is what this fills in, and a
        // non-numeric port falls back to the selected type's default instead of throwing.
        SwitchConfig sc = getSwitchConfig(true);
        // The connection is opened with try-with-resources and closed on every exit; an
        // SQLException skips the assignment below, so the flag keeps its previous value and the
        // method returns false.
        try (ServerDB serverDb = new ServerDB(sc.ip, sc.dbPort, sc.dbUser, sc.dbPWD, sc.dbMC, sc.dbType)) {
            // The query returns enabled clusters joined to their tenants, sorted by cluster and
            // then tenant, so the first row is the lowest tenant of the lowest cluster.
            String sql = "select a.fnumber n1, B.fnumber n2 from t_mc_environment A " +
                    "inner join t_mc_tenants B on B.fclusterid =A.fid where A.fenable = '1' order by a.fnumber,b.fnumber";

            clusterAndTenantInited = serverDb.query(sql, null, rs -> {
                List<Pair<String, String>> list = new ArrayList<>();
                while (rs.next()) {
                    Pair<String, String> p = new Pair<>();
                    p.key = rs.getString(1);
                    p.value = rs.getString(2);
                    list.add(p);
                }

                //无结果
                if (list.isEmpty()) {
                    // With no rows the text fields are left unchanged and the result is false.
                    return false;
                }

                //如果存在既定的配置，判断既定配置是否存在
                for (Pair<String, String> p : list) {
                    // An exact match keeps what the user entered; sc holds trimmed text-field
                    // values, so neither side is null here.
                    if (sc.clusterNumber.equals(p.key) && sc.tenantNumber.equals(p.value)) {
                        return true;
                    }
                }

                //如果存在部分匹配的配置
                for (Pair<String, String> p : list) {
                    // When only the cluster matches, its lowest-sorted tenant is used; for example
                    // cluster "c1" with tenant "x" and rows (c1,t1),(c1,t2) gives t1.
                    if (sc.clusterNumber.equals(p.key)) {
                        //重新设置租户编码
                        sc.tenantNumber = p.value;
                        txtTenantNumber.setText(sc.tenantNumber);
                        //同类配置可设置默认值
                        Const.DEFAULT_TENANT_NUMBER = sc.tenantNumber;
                        return true;
                    }
                }

                //如果仅有一条记录，就使用该记录
                //两条以上，则选择首条记录
                sc.clusterNumber = list.get(0).key;
                sc.tenantNumber = list.get(0).value;

                txtClusterNumber.setText(sc.clusterNumber);
                txtTenantNumber.setText(sc.tenantNumber);

                Const.DEFAULT_CLUSTER_NUMBER = sc.clusterNumber;
                Const.DEFAULT_TENANT_NUMBER = sc.tenantNumber;

                return true;
            });
            return clusterAndTenantInited;
        } catch (SQLException e) {
            if (!silence) {
                Messages.showErrorDialog(this, e.getMessage(), "MC数据库连接失败");
            }
        }
        return false;
    }

    /**
     * 获取集群列表
     */
    private List<Pair<String, String>> getClusterNumberList() {
        // The silent read also saves the form; any SQLException gives an empty list, so the click
        // handler shows no popup.
        SwitchConfig sc = getSwitchConfig(true);
        try (ServerDB serverDb = new ServerDB(sc.ip, sc.dbPort, sc.dbUser, sc.dbPWD, sc.dbMC, sc.dbType)) {
            String sql = "select fnumber,fdescription from t_mc_environment where fenable='1' order by fnumber";

            return serverDb.query(sql, null, rs -> {
                List<Pair<String, String>> list = new ArrayList<>();
                while (rs.next()) {
                    Pair<String, String> p = new Pair<>();
                    p.key = rs.getString(1);
                    p.value = rs.getString(2);
                    list.add(p);
                }
                return list;
            });
        } catch (SQLException e1) {
            //do nothing
        }
        return Collections.emptyList();
    }

    /**
     * 获取指定集群下的租户列表
     */
    private List<Pair<String, String>> getTenantNumberList(String clusterNumber) {
        SwitchConfig sc = getSwitchConfig(true);
        try (ServerDB serverDb = new ServerDB(sc.ip, sc.dbPort, sc.dbUser, sc.dbPWD, sc.dbMC, sc.dbType)) {
            // Tenants are filtered by cluster number through the bound parameter, with no check of
            // the cluster's enabled flag.
            String sql = "select A.fnumber,A.fname from t_mc_tenants A " +
                    "inner join t_mc_environment B on B.FID=A.fclusterid where B.fnumber=? order by A.fnumber";
            // The cluster number is bound to the "?" placeholder instead of being concatenated
            // into the SQL.
            return serverDb.query(sql, new Object[]{clusterNumber}, rs -> {
                List<Pair<String, String>> list = new ArrayList<>();
                while (rs.next()) {
                    Pair<String, String> p = new Pair<>();
                    p.key = rs.getString(1);
                    p.value = rs.getString(2);
                    list.add(p);
                }
                return list;
            });
        } catch (SQLException e1) {
            //do nothing
        }
        return Collections.emptyList();
    }

    /**
     * These defaults are set while the constructor runs, so sshClientCreator must already be able
     * to report the host IP; initData later replaces them with saved values.
     */
    private JPanel createConfigPanel() {
        zkAddress.setText(ServerManagerFrameContent.sshClientCreator.getIP() + ":2181");
        dbPort.setText(String.valueOf(ServerDBType.postgresql.getPort()));
        dbUser.setText("cosmic");
        dbPWD.setText("Cosmic@2020");
        dbMC.setText("mc");

        zkItems.setRows(10);

        // After confirmation the bundled items replace the text and the form is saved; if the
        // resource cannot be read, loadDefaultZKItems shows an error and the text is left
        // unchanged.
        btnDefaultZKItems.addActionListener(e -> {
            if (Messages.showYesNoDialog("确定恢复变更配置项默认值吗?",
                    btnDefaultZKItems.getText(), CosmicIcons.cosmic_icon)
                    != Messages.YES) {
                return;
            }
            loadDefaultZKItems(true);
            zkItems.requestFocus();

            saveConfig();
        });

        btnRequestClusterAndTenant.addActionListener(e -> {
            requestClusterAndTenant();
        });

        // Every click runs a fresh database query on the event thread; an empty result or a failed
        // connection shows nothing.
        txtClusterNumber.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                List<Pair<String, String>> clusterNumberList = getClusterNumberList();
                if (!clusterNumberList.isEmpty()) {
                    JBPopupFactory.getInstance().createListPopup(
                            new BaseListPopupStep("选择集群", clusterNumberList) {
                                @Nullable
                                @Override
                                public PopupStep<?> onChosen(Object selectedValue, boolean finalChoice) {
                                    // Popup items are the Pair objects themselves, so the chosen
                                    // item's key (the cluster number) is written and then
                                    // persisted.
                                    txtClusterNumber.setText(((Pair<String, String>) selectedValue).key);
                                    saveConfig();
                                    return FINAL_CHOICE;
                                }
                            }).showUnderneathOf(txtClusterNumber);
                }
            }
        });

        txtTenantNumber.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Tenants are looked up for whatever cluster number is currently typed, so the
                // cluster should be chosen first.
                List<Pair<String, String>> tenantNumberList = getTenantNumberList(
                        txtClusterNumber.getText().trim()
                );
                if (!tenantNumberList.isEmpty()) {
                    JBPopupFactory.getInstance().createListPopup(
                            new BaseListPopupStep("选择租户", tenantNumberList) {
                                @Nullable
                                @Override
                                public PopupStep<?> onChosen(Object selectedValue, boolean finalChoice) {
                                    txtTenantNumber.setText(((Pair<String, String>) selectedValue).key);
                                    saveConfig();
                                    return FINAL_CHOICE;
                                }
                            }).showUnderneathOf(txtTenantNumber);
                }
            }
        });

        cbType.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // A combo box also fires DESELECTED for the old item; filtering on SELECTED makes
                // the port update happen once, using the new type.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    dbPort.setText(String.valueOf(cbType.getItem().getPort()));
                }
            }
        });

        JPanel content = FormBuilder.createFormBuilder()
                .addLabeledComponent(new JBLabel("数据库类型: "), cbType, 1, false)
                .addLabeledComponent(new JBLabel("数据库用户: "), dbUser, 1, false)
                .addLabeledComponent(new JBLabel("数据库密码: "), dbPWD, 1, false)
                .addLabeledComponent(new JBLabel("数据库端口: "), dbPort, 1, false)
                .addLabeledComponent(new JBLabel("MC库名称: "), dbMC, 1, false)
                .addLabeledComponent(new JBLabel("ZK地址: "), zkAddress, 1, false)
                .addComponentToRightColumn(btnRequestClusterAndTenant)
                .addSeparator()
                .addLabeledComponent(new JBLabel("集群编码: "), txtClusterNumber, 1, false)
                .addLabeledComponent(new JBLabel("租户编码: "), txtTenantNumber, 1, false)
                .addLabeledComponent(new JBLabel("变更配置项: "), new JBScrollPane(zkItems), 1, false)
                .addComponentToRightColumn(btnDefaultZKItems)
                .getPanel();
        content.setBorder(IdeBorderFactory.createTitledBorder("服务配置"));
        return content;
    }

    /**
     * Reads the classpath resource line by line with the platform default charset and rebuilds the
     * text with CRLF line endings. A missing resource or any read error shows a dialog and returns
     * null.
     */
    private String loadDefaultZKItems(boolean setToUI) {
        try (InputStream is = getClass().getResourceAsStream("/switchip/defaultZKItems.conf");
             BufferedReader br = new BufferedReader(new InputStreamReader(is));) {
            StringBuilder sb = new StringBuilder(512);
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line).append("\r\n");
            }
            if (setToUI) {
                zkItems.setText(sb.toString());
                zkItems.setCaretPosition(0);
            }
            return sb.toString();
        } catch (Exception e) {
            Messages.showErrorDialog(this, "错误信息: " + e.getMessage(),
                    btnDefaultZKItems.getText());
        }
        return null;
    }

    /**
     * Checks connectivity in order, MC database first and then ZK, and stops at the first failure;
     * the time shown covers only these two checks.
     */
    private void requestClusterAndTenant() {
        SwitchConfig sc = getSwitchConfig(true);
        long ts = System.currentTimeMillis();
        //判断MC数据库是否连接
        try (ServerDB serverDb = new ServerDB(sc.ip, sc.dbPort, sc.dbUser, sc.dbPWD, sc.dbMC, sc.dbType)) {
        } catch (SQLException e) {
            Messages.showErrorDialog(this, e.getMessage(), "MC数据库连接失败");
            return;
        }

        //判断ZK是否连接成功
        try {
            ZKClient zkClient = new ZKClient(sc.zkAddress);
            zkClient.close();
        } catch (Exception e) {
            Messages.showInfoMessage(this, e.getMessage(),
                    "ZK连接失败: " + sc.zkAddress);
            return;
        }
        ts = System.currentTimeMillis() - ts;

        // Non-silent this time, so an SQLException from the lookup is reported in a dialog.
        if (initClusterAndTenant(false)) {
            txtTenantNumber.requestFocus();
            Messages.showInfoMessage(this, "已获取集群编码与租户编码("
                    + ts + "ms)", btnRequestClusterAndTenant.getText());
        } else {
            Messages.showInfoMessage(this, "未获得: 尚未初始化集群租户信息",
                    btnRequestClusterAndTenant.getText());
        }
    }

    /**
     * Non-silent: on a bad port or an empty cluster or tenant it shows a dialog and throws
     * RuntimeException, which aborts the calling action before any buttons are disabled.
     */
    private SwitchConfig getSwitchConfig() {
        return getSwitchConfig(false);
    }

    /**
     * Silent mode skips both dialogs and exceptions and repairs a bad port instead, which is why
     * the lookups and saveConfig use it.
     */
    private SwitchConfig getSwitchConfig(boolean silence) {
        SwitchConfig sc = new SwitchConfig();
        sc.ip = ServerManagerFrameContent.sshClientCreator.getIP();
        sc.zkAddress = zkAddress.getText().trim();

        String port = dbPort.getText().trim();
        // The port must be digits only; for example, with "abc" in silent mode the selected type's
        // default port is used and written back into the field.
        if (!port.matches("\\d+")) {
            if (!silence) {
                dbPort.requestFocus();
                String msg = "数据库端口配置错误。";
                Messages.showErrorDialog(this, msg, "服务配置");
                throw new RuntimeException(msg);
            } else {
                port = String.valueOf(cbType.getItem().getPort());
                dbPort.setText(port);
            }
        }
        sc.dbPort = Integer.parseInt(port);

        sc.dbType = cbType.getItem();
        sc.dbUser = dbUser.getText().trim();
        sc.dbPWD = new String(dbPWD.getPassword());
        sc.dbMC = dbMC.getText().trim();
        sc.zkItems = zkItems.getText().trim();

        sc.clusterNumber = txtClusterNumber.getText().trim();
        sc.tenantNumber = txtTenantNumber.getText().trim();

        // The Const defaults are updated on every call, including silent reads.
        Const.DEFAULT_CLUSTER_NUMBER = sc.clusterNumber;
        Const.DEFAULT_TENANT_NUMBER = sc.tenantNumber;

        // Everything is persisted before the emptiness checks below, so an empty cluster or tenant
        // is saved even when the non-silent call then throws.
        Map<String, String> map = new HashMap<>();
        map.put(ServerManagerStore.switchip_clusterNumber, sc.clusterNumber);
        map.put(ServerManagerStore.switchip_tenantNumber, sc.tenantNumber);

        map.put(ServerManagerStore.switchip_dbType, sc.dbType.name());
        map.put(ServerManagerStore.switchip_dbUser, sc.dbUser);
        map.put(ServerManagerStore.switchip_dbPassword, sc.dbPWD);
        map.put(ServerManagerStore.switchip_dbPort, String.valueOf(sc.dbPort));
        map.put(ServerManagerStore.switchip_dbMC, sc.dbMC);
        map.put(ServerManagerStore.switchip_zkAddress, sc.zkAddress);
        map.put(ServerManagerStore.switchip_zkItems, sc.zkItems);

        ServerManagerStore.setSwitchIP(map);

        if (!silence) {
            if (sc.clusterNumber.length() == 0) {
                String msg = "请输入集群编码";
                txtClusterNumber.requestFocus();
                Messages.showErrorDialog(this, msg, "");
                throw new RuntimeException(msg);
            }
            if (sc.tenantNumber.length() == 0) {
                String msg = "请输入租户编码";
                txtTenantNumber.requestFocus();
                Messages.showErrorDialog(this, msg, "");
                throw new RuntimeException(msg);
            }
        }
        return sc;
    }

    private void saveConfig() {
        getSwitchConfig(true);
    }

    /**
     * Used only inside invokeLater callbacks, so this shared SimpleDateFormat is only ever touched
     * on the event thread.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");

    /**
     * May be called from worker threads; the append is queued onto the event thread with an
     * HH:mm:ss timestamp.
     */
    private void appendLog(String msg) {
        SwingThread.invokeLater(() -> {
            txtLog.append("[" + sdf.format(new Date()) + "] " + msg + "\r\n");
        });
    }

    private void doSwitchIP() {
        // Validation runs on the event thread before anything changes; the snapshot sc is what the
        // worker uses, so later edits to the form do not affect a running job.
        SwitchConfig sc = getSwitchConfig();

        setBtnEnabled(false);
        txtLog.setText("");

        ThreadUtil.runDaemon(() -> {
            // A new SSH client is created for each run; try-with-resources closes the updator
            // first and then the client.
            try (SshClient ssh = ServerManagerFrameContent.sshClientCreator.create();
                 IPConfigUpdator updator = new IPConfigUpdator(ssh, sc, msg -> appendLog(msg));) {

                updator.updateAll();
                // The statistic is recorded only when updateAll finishes without throwing.
                RuntimeStat.onResetIP();
            } catch (Exception e) {
                String msg = "设置失败: " + e.getMessage();
                appendLog(msg);
                SwingThread.invokeLater(() -> {
                    Messages.showErrorDialog(this, msg, "初始化设置");

                });
            } finally {
                // Runs on success and on failure, so the buttons never stay disabled after a job
                // ends.
                SwingThread.invokeLater(() -> {
                    setBtnEnabled(true);
                });
            }
        });
    }

    /**
     * All three buttons are toggled together, so this tab can have at most one job running at a
     * time.
     */
    private void setBtnEnabled(boolean b) {
        btnDoSwitchIP.setEnabled(b);
        btnResetMC.setEnabled(b);
        btnResetCosmic.setEnabled(b);
    }

    private void doResetMC() {
        doResetPassword(true);
    }

    private void doResetCosmic() {
        doResetPassword(false);
    }

    /**
     * The mc flag chooses both the prompt wording and which PasswordReset method runs; the tenant
     * prompt names the tenant number taken from the validated config.
     */
    private void doResetPassword(boolean mc) {
        SwitchConfig sc = getSwitchConfig();
        String title = mc ? btnResetMC.getText() : btnResetCosmic.getText();
        String tip = "确定" + title + "吗?";
        if (!mc) {
            tip = "确定重置当前租户" + sc.tenantNumber + "下的账套密码吗?";
        }
        // Only a NO answer cancels; the job then runs on a daemon thread with the same log and
        // button handling as doSwitchIP.
        if (Messages.showYesNoDialog(this, tip, title, CosmicIcons.cosmic_icon)
                == Messages.NO) {
            return;
        }

        setBtnEnabled(false);
        txtLog.setText("");

        ThreadUtil.runDaemon(() -> {
            try (PasswordReset reset = new PasswordReset(sc, msg -> appendLog(msg));) {
                if (mc) {
                    reset.resetMC();
                } else {
                    reset.resetCosmic();
                }
            } catch (Exception e) {
                String msg = title + "失败: " + e.getMessage();
                appendLog(msg);
                SwingThread.invokeLater(() -> {
                    Messages.showErrorDialog(this, msg, title);

                });
            } finally {
                SwingThread.invokeLater(() -> {
                    setBtnEnabled(true);
                });
            }
        });
    }

    /**
     * Saves the form when the tab is closed, but only if it was initialized, so stored values are
     * not replaced by the untouched defaults.
     */
    public void close() {
        if (inited) {
            saveConfig();
        }
    }
}
