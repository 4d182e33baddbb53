/*
 * Shows the user held by LoginUserStore, with the nickname, login time and expiry time, plus a
 * logout button. Logout clears the stored user, which fires the logout listeners, and then closes
 * the dialog. When no user is stored, the dialog shows only a not-logged-in label.
 */
package kd.cosmic.coding.assistant.login;

import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.FormBuilder;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

import kd.cosmic.coding.assistant.util.devportal.LoginUserInfo;

import org.jetbrains.annotations.Nullable;

public class UserInfoDialog extends DialogWrapper
{

    public static void showDialog()
    {
        UserInfoDialog dlg = new UserInfoDialog();
        dlg.showAndGet();
        dlg.disposeIfNeeded();
    }

    private JButton btnLogout = new JButton("注销");

    protected UserInfoDialog()
    {
        super(false);
        setTitle("当前用户");
        init();
    }

    @Override
    protected @Nullable JComponent createCenterPanel()
    {
        // The first read from config here also fires the login listeners.
        LoginUserInfo user = LoginUserStore.loadLoginUserInfo();
        if (user == null)
            return new JBLabel("未登录");

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        JPanel bar = new JBPanel();
        bar.add(btnLogout);
        JPanel content = FormBuilder.createFormBuilder()
                .addComponent(new JBLabel("帐号: " + user.nickname), 10)
                .addComponent(new JBLabel("登录时间: " + sdf.format(new Date(Long.parseLong(user.login_time)))), 10)
                .addComponent(new JBLabel("过期时间: " + sdf.format(new Date(Long.parseLong(user.expire_time)))), 10)
                .addComponent(bar, 10)
                .getPanel();
        btnLogout.addActionListener(e -> logout());
        content.setPreferredSize(new Dimension(320, 180));
        return content;
    }

    @Override
    protected @Nullable JComponent createSouthPanel()
    {
        return null;
    }

    private void logout()
    {
        LoginUserStore.clearLoginUserInfo();
        close(OK_EXIT_CODE, true);
    }
}
