package kd.cosmic.coding.assistant.toolWindow.developer;

import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.content.Content;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.login.LoginUserStore;
import kd.cosmic.stubs.servers.PortalServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SearchDeveloperToolWindowTest {
    private JTextField field;

    @Test
    void searchesPagesLogsInAndOut() throws Exception {
        // Starts logged out, which the logged-out results below depend on.
        LoginUserStore.clearLoginUserInfo();
        List<String> messages = new ArrayList<>();
        // Records each message text and answers OK, so message boxes never wait for a user.
        TestDialogManager.setTestDialog(m -> {
            messages.add(m);
            return Messages.OK;
        });
        // Not opened in try-with-resources because the test stops the portal partway through;
        // finally closes it in any case.
        PortalServer portal = TestIde.portal(PortalServer.data());
        try {
            Content tab = TestIde.toolWindow(TestIde.open(null))[0];
            assertEquals("社区文章", tab.getDisplayName());
            field = (JTextField) tab.getPreferredFocusableComponent();
            Container results = TestIde.find(tab.getComponent(), SearchDeveloperComponent.class).get(0);
            // The user label is the only label with an icon; its text ends in two spaces.
            JLabel user = TestIde.find(tab.getComponent(), JLabel.class).stream().filter(l -> l.getIcon() != null).findFirst().orElseThrow();
            assertEquals("登录  ", user.getText());

            // A one-character search is ignored: the box stays enabled and nothing is listed.
            TestIde.enter(field, "插");
            assertTrue(field.isEnabled());
            assertEquals(List.of(), texts(results));

            // logged out: the 9 community articles on one page, highlights stripped, the source in the tooltip
            search(field, "插件");
            List<String> t = texts(results);
            assertEquals(List.of("<html>1. 表单插件中如何获取当前单据</html>", "<html>&nbsp;&nbsp;&nbsp;&nbsp;在表单插件里通过 getModel().getDataEntity() 取得当前单据数据。</html>"), t.subList(0, 2));
            // 9 articles × 2 rows = 18 rows. Rows 16 and 17 are the ninth article, followed by the
            // pager controls.
            assertEquals(List.of("<html>9. MC 环境搭建经验分享</html>", "<html>&nbsp;&nbsp;&nbsp;&nbsp;按文档安装 MC，配置数据库与 ZooKeeper 后即可部署插件。</html>", "上一页", "下一页", "第", "1", "/1页"), t.subList(16, 23));
            BrowserLink first = links(results).get(0);
            assertTrue(first.getToolTipText().startsWith("<html><b>[开发者社区]</b> 在表单插件里"), first.getToolTipText());
            assertFalse(button(results, "上一页").isEnabled() || button(results, "下一页").isEnabled());
            TestIde.edt(first::doClick);
            TestIde.awaitEvent("[browse] https://community.example/article/1001"::equals, 5000);
            JTextField page = TestIde.find(results, JTextField.class).get(0);
            // A page past the last is refused and the field goes back to "1".
            TestIde.enter(page, "2");
            assertEquals("1", page.getText());

            search(field, "zzqq");
            assertEquals(List.of("未找到相关资料"), texts(results));

            // 登录: a wrong password keeps the dialog open with the portal's message, the right one greets
            click(user);
            JDialog login = dialog("开发者门户");
            List<JTextField> f = TestIde.find(login, JTextField.class);
            TestIde.edt(() -> {
                f.get(0).setText("13800000000");
                f.get(1).setText("wrong");
                button(login, "登录").doClick();
            });
            // The wrong password shows the portal's error text through the test dialog.
            assertEquals(List.of("帐号或密码错误"), messages);
            assertTrue(login.isShowing());
            TestIde.edt(() -> {
                f.get(1).setText("dev123456");
                button(login, "登录").doClick();
            });
            assertEquals("张三，你好~", messages.get(1));
            assertFalse(login.isShowing());
            assertEquals("张三  ", user.getText());

            // logged in: 8 portal documents first, then the community fills page 1 and page 2
            search(field, "插件");
            List<BrowserLink> l = links(results);
            // A page holds 10 links: the 8 portal documents, then community articles numbered from
            // 9.
            assertEquals(10, l.size());
            assertTrue(l.get(7).getToolTipText().contains("[开发者门户]") && l.get(8).getToolTipText().contains("[开发者社区]"));
            assertEquals("<html>9. 表单插件中如何获取当前单据</html>", l.get(8).getText());
            TestIde.edt(l.get(0)::doClick);
            // Portal links carry the login's admin token as a query parameter.
            TestIde.awaitEvent(("[browse] https://devportal.example/index/docsNew/d1001?token=" + LoginUserStore.loadLoginUserInfo().admin_token)::equals, 5000);
            assertFalse(button(results, "上一页").isEnabled());
            TestIde.edt(button(results, "下一页")::doClick);
            // Changing the page disables the search box until the results arrive.
            TestIde.await(field::isEnabled, 20000);
            t = texts(results);
            // 17 results make two pages. Page 2 starts at 11, and row 12 is its seventh item,
            // number 17.
            assertEquals(List.of("<html>11. 列表插件按条件过滤数据</html>", "<html>17. MC 环境搭建经验分享</html>", "2", "/2页"),
                    List.of(t.get(0), t.get(12), t.get(t.size() - 2), t.get(t.size() - 1)));
            assertTrue(button(results, "上一页").isEnabled() && !button(results, "下一页").isEnabled());
            // Entering 1 in the page field goes back to page 1.
            search(TestIde.find(results, JTextField.class).get(0), "1");
            assertEquals("<html>1. 表单插件开发指南</html>", texts(results).get(0));

            // the nickname opens the user info; 注销 logs out
            click(user);
            JDialog info = dialog("当前用户");
            List<String> lines = texts(info);
            assertTrue(lines.get(0).equals("帐号: 张三") && lines.get(2).startsWith("过期时间: 20"), lines.toString());
            TestIde.edt(button(info, "注销")::doClick);
            assertEquals("登录  ", user.getText());
            assertNull(LoginUserStore.loadLoginUserInfo());

            // portal stopped: the error text, and the field takes a new search
            portal.close();
            // With the portal stopped, the connection error text takes the place of the results.
            search(field, "插件");
            assertEquals(List.of("Connection refused"), texts(results));
        } finally {
            // Restores the normal dialog handling and the logged-out state for other tests.
            TestDialogManager.setTestDialog(null);
            LoginUserStore.clearLoginUserInfo();
            portal.close();
        }
    }

    /** Enter in the search box or the page field, then waits until the search box is usable again. */
    private void search(JTextField in, String text) throws Exception {
        TestIde.enter(in, text);
        // Waits on the search box even after a page entry, since the box stays disabled while any
        // search runs.
        TestIde.await(field::isEnabled, 20000);
    }

    private static void click(JLabel label) {
        // Posted without waiting, so the test thread can go on and look for the dialog the click
        // opens.
        EventQueue.invokeLater(() -> label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false)));
    }

    private static JDialog dialog(String title) throws Exception {
        // Polls for up to 5 s until a showing dialog with this title exists, then returns it.
        TestIde.await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w.isShowing() && w instanceof JDialog d && title.equals(d.getTitle())), 5000);
        return (JDialog) Arrays.stream(Window.getWindows()).filter(w -> w.isShowing() && w instanceof JDialog d && title.equals(d.getTitle())).findFirst().orElseThrow();
    }

    private static List<BrowserLink> links(Container c) {
        return TestIde.find(c, BrowserLink.class);
    }

    private static JButton button(Container c, String text) {
        return TestIde.find(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /** Texts of the labels, buttons and fields in tree order (not the scroll bars' empty ones). */
    private static List<String> texts(Container c) {
        List<String> list = new ArrayList<>();
        for (Component child : c.getComponents()) {
            // Other containers are searched recursively; empty texts are skipped.
            String s = child instanceof JLabel l ? l.getText() : child instanceof AbstractButton b ? b.getText() : child instanceof JTextField f ? f.getText() : null;
            if (s == null && child instanceof Container sub) {
                list.addAll(texts(sub));
            } else if (s != null && !s.isEmpty()) {
                list.add(s);
            }
        }
        return list;
    }
}
