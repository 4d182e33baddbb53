/*
 * Shows the SSH login form, prefilled from ServerManagerStore and from locally detected VM
 * addresses. On login it validates the fields, saves them, and opens a probe connection. The probe
 * finds which database port is open on the host. Then it hands an SshClientCreator, which
 * reconnects with the same credentials, to the callback the owner supplied. Any failure in
 * connecting, probing or the callback shows an error dialog instead of propagating.
 */
package kd.cosmic.coding.assistant.servermanager.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.IdeBorderFactory;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import java.awt.FlowLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDBType;
import kd.cosmic.coding.assistant.util.callback.Callback;
import kd.cosmic.coding.assistant.util.ssh.SshClient;
import kd.cosmic.coding.assistant.util.ssh.SshUtil;

import org.jetbrains.annotations.Nullable;

public class LoginPanel extends JBPanel {

    private JBTextField txtIP = new JBTextField(20);
    private JBTextField txtPort = new JBTextField();
    private JBTextField txtUser = new JBTextField();
    private JBPasswordField txtPWD = new JBPasswordField();
    private JButton btnLogin = new JButton("登录");

    /**
     * Receives the creator only after a successful connection and port probe. It runs while the
     * probe connection is still open.
     */
    private Callback<SshClientCreator> cb;
    private Project project;

    public LoginPanel(Project project, Callback<SshClientCreator> cb) {
        this.project = project;
        this.cb = cb;
        initGUI();
    }

    private void initGUI() {
        setLayout(new FlowLayout());
        add(createCenterPanel());

        // getSSH always returns all four keys, with defaults for missing values, so none of these
        // setText calls receives a missing entry.
        Map<String, String> ssh = ServerManagerStore.getSSH(project);
        txtIP.setText(ssh.get(ServerManagerStore.ssh_ip));
        txtPort.setText(ssh.get(ServerManagerStore.ssh_port));
        txtUser.setText(ssh.get(ServerManagerStore.ssh_user));
        txtPWD.setText(ssh.get(ServerManagerStore.ssh_password));

        // Pressing Enter in the password field runs the same path as clicking the login button.
        txtPWD.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                if(e.getKeyCode() == KeyEvent.VK_ENTER) {
                    btnLogin.doClick();
                }
            }
        });

        // Only when no address was stored or derived does the first detected local VM address fill
        // the field. An empty detection result leaves the field blank.
        if(txtIP.getText().trim().isEmpty()) {
            List<String> ips = VM.findLocalVMIP();
            if(!ips.isEmpty()) {
                txtIP.setText(ips.get(0));
            }
        }

        // Each click re-runs VM detection and offers the results in a popup under the field.
        // Choosing one replaces the field text. When nothing is found, no popup appears.
        txtIP.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                List<String> ips = VM.findLocalVMIP();
                if(!ips.isEmpty()) {
                    JBPopupFactory.getInstance()
                            .createListPopup(new BaseListPopupStep<String>("本地虚拟机", ips) {
                                @Nullable
                                @Override
                                public PopupStep<?> onChosen(String selectedValue, boolean finalChoice) {
                                    txtIP.setText(selectedValue);
                                    return FINAL_CHOICE;
                                }
                            })
                            .showUnderneathOf(txtIP);
                }
            }
        });

        btnLogin.addActionListener(e -> {
            login();
        });
    }

    /**
     * Checks the fields in order and stops at the first invalid one, focusing it, so at most one
     * field is flagged per click.
     */
    private void login() {
        String ip = txtIP.getText().trim();
        if(ip.length() == 0) {
            txtIP.requestFocus();
            return;
        }

        String port = txtPort.getText().trim();
        // The regex accepts only digits, so "22a" or "-1" are rejected here. An over-long value
        // such as "99999999999" passes, but Integer.parseInt then throws, and the outer catch
        // reports it as a login failure.
        if(port.length() == 0 || !port.matches("\\d+")) {
            txtPort.selectAll();
            txtPort.requestFocus();
            return;
        }

        String user = txtUser.getText().trim();
        if(user.length() == 0) {
            txtUser.requestFocus();
            return;
        }

        // The password is not trimmed, unlike the other fields, so surrounding spaces are kept.
        String pwd = new String(txtPWD.getPassword());
        if(pwd.length() == 0) {
            txtPWD.requestFocus();
            return;
        }

        // The values are saved before connecting, so they are kept even when the connection then
        // fails.
        Map<String, String> map = new HashMap<>();
        map.put(ServerManagerStore.ssh_ip, ip);
        map.put(ServerManagerStore.ssh_port, port);
        map.put(ServerManagerStore.ssh_user, user);
        map.put(ServerManagerStore.ssh_password, pwd);
        ServerManagerStore.setSSH(map);

        try {
            // The probe connection lives only for this block. It is closed after the callback
            // returns, and the tabs get their own connections through the creator.
            try(SshClient ssh = SshClient.connect(ip, Integer.parseInt(port), user, pwd)) {
                ServerDBType detectedDBType = null;
                // Checks the ServerDBType constants in declaration order and keeps the first with
                // an open port. If none is open, the detected type stays null.
                for (ServerDBType dbType : ServerDBType.values()) {
                    if(SshUtil.isOpenPort(ssh, dbType.getPort())) {
                        detectedDBType = dbType;
                        break;
                    }
                }

                // The lambda-like anonymous class needs an effectively final variable, hence the
                // copy of the loop result.
                ServerDBType dbType = detectedDBType;
                SshClientCreator creator = new SshClientCreator() {
                    @Override
                    public SshClient create() {
                        // Each create() opens a new connection, and its caller owns closing it.
                        // Checked connection errors come back as RuntimeException.
                        try {
                            return SshClient.connect(ip, Integer.parseInt(port), user, pwd);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }

                    @Override
                    public ServerDBType getDetectedDBType() {
                        return dbType;
                    }

                    @Override
                    public String getIP() {
                        return ip;
                    }
                };

                cb.callback(creator);
            }
        } catch (Exception e) {
            // Covers connection errors, port-parse errors and anything thrown by the callback
            // itself. The message is the exception's own text.
            Messages.showErrorDialog(this, "错误信息: " + e.getMessage(),  "登录失败");
        }
    }

    /**
     * A titled form with one labelled row per field, and the login button in a separate bar below.
     */
    protected JComponent createCenterPanel() {
        JPanel bar = new JBPanel();
        bar.add(btnLogin);

        FormBuilder builder = FormBuilder.createFormBuilder()
                .addLabeledComponent(new JBLabel("地址: "), txtIP, 1, false)
                .addLabeledComponent(new JBLabel("端口: "), txtPort, 1, false)
                .addLabeledComponent(new JBLabel("用户: "), txtUser, 1, false)
                .addLabeledComponent(new JBLabel("密码: "), txtPWD, 1, false)
                .addComponent(bar, 5);
        JPanel content = builder.getPanel();
        content.setBorder(IdeBorderFactory.createTitledBorder("SSH服务"));
        return content;
    }
}
