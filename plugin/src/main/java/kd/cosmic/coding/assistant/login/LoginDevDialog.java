/*
 * Shows a modal developer-portal login dialog. Pressing the login button, or Enter in the password
 * field, passes the account and password to LoginUtil.login. A successful result is stored through
 * LoginUserStore, which notifies its login listeners. The typed account name is saved both on
 * success and when the window is closed, and it is pre-filled the next time the dialog opens. The
 * standard OK/Cancel row is left out.
 */
package kd.cosmic.coding.assistant.login;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.intellij.util.ui.FormBuilder;

import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;
import kd.cosmic.coding.assistant.util.devportal.LoginUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;

import org.jetbrains.annotations.Nullable;

public class LoginDevDialog extends DialogWrapper
{

    /**
     * Blocks until the dialog closes and then releases it; the boolean from showAndGet is ignored.
     */
    public static void showDialog()
    {
        LoginDevDialog dlg = new LoginDevDialog();
        dlg.showAndGet();
        dlg.disposeIfNeeded();
    }

    private JBTextField txtUser = new JBTextField();
    private JBPasswordField txtPWD = new JBPasswordField();
    private JButton btnLogin = new JButton("登录");

    protected LoginDevDialog()
    {
        super(false);
        setTitle("开发者门户");
        // init() calls createCenterPanel, which uses the fields above; instance field initialisers
        // run before this constructor body, so they are already set.
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel()
    {
        JPanel bar = new JBPanel();
        bar.add(btnLogin);
        JPanel content = FormBuilder.createFormBuilder()
                .addLabeledComponent(new JBLabel("帐号: "), txtUser, 10, false)
                .addLabeledComponent(new JBLabel("密码: "), txtPWD, 10, false)
                .addComponent(bar, 10)
                .getPanel();
        txtUser.setToolTipText("手机号");
        boolean hasName = false;
        String name = LoginUserStore.getLastLoginName();
        if (name != null && !name.isEmpty())
        {
            txtUser.setText(name);
            hasName = true;
        }

        txtPWD.addKeyListener(new KeyAdapter()
        {
            @Override
            public void keyReleased(KeyEvent e)
            {
                if (e.getKeyCode() == KeyEvent.VK_ENTER)
                    btnLogin.doClick();
            }
        });
        btnLogin.addActionListener(e -> login());

        content.setPreferredSize(new Dimension(320, 180));
        // When an account was pre-filled, focus goes to the password field, otherwise to the
        // account field. The request is deferred because the panel is not yet shown while it is
        // being built.
        JComponent jc = hasName ? txtPWD : txtUser;
        SwingThread.invokeLater(() -> jc.requestFocus());
        return content;
    }

    @Override
    protected @Nullable JComponent createSouthPanel()
    {
        return null;
    }

    @Override
    protected void init()
    {
        super.init();
        // Attached after super.init, once the window exists, so closing the window from its title
        // bar also stores the typed account name.
        getWindow().addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                saveLastLoginName();
            }
        });
    }

    private void login()
    {
        String name = txtUser.getText().trim();
        String pwd = new String(txtPWD.getPassword());
        if (name.isEmpty())
            txtUser.requestFocus();
        if (pwd.isEmpty())
            txtPWD.requestFocus();
        // Any exception from the login call or from saving shows its message over the content
        // panel, and focus returns to the password field for another attempt.
        try
        {
            LoginUserInfo user = LoginUtil.login(name, pwd);
            LoginUserStore.saveLoginUserInfo(user);
            saveLastLoginName();
            // The dialog is closed before the greeting message is shown, so the greeting does not
            // appear on top of it.
            close(OK_EXIT_CODE, true);
            Messages.showInfoMessage(user.nickname + "，你好~", "登录成功");
        }
        catch (Exception e)
        {
            Messages.showErrorDialog(getContentPanel(), e.getMessage(), "登录失败");
            txtPWD.requestFocus();
        }
    }

    private void saveLastLoginName()
    {
        LoginUserStore.setLastLoginName(txtUser.getText());
    }
}
