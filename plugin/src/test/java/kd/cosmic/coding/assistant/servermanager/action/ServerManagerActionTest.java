package kd.cosmic.coding.assistant.servermanager.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TestDialogManager;
import com.intellij.ui.components.JBTabbedPane;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDBType;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Public because the tab tests reuse login, tab, close and messages.
 */
public class ServerManagerActionTest {
    /** What the server manager's messages said (each answered OK / YES). */
    public static final List<String> messages = new CopyOnWriteArrayList<>();

    /** Opens the server manager through its action (or its open window) and logs in to the SSH stand-in. */
    public static ServerManagerFrameContent login(String password) throws Exception {
        // Every dialog is answered OK at once, so no modal dialog blocks the test, and its text is
        // recorded.
        TestDialogManager.setTestDialog(m -> {
            messages.add(m);
            return Messages.OK;
        });
        String port = String.valueOf(TestIde.sshPort());
        Project p = TestIde.open(null);
        TestIde.edt(() -> TestIde.action(ServerManagerAction.class).actionPerformed(TestIde.event(p)));
        // The content of the window now open; login again reuses it.
        ServerManagerFrameContent c = ServerManagerFrameContent.self;
        List<JTextField> f = TestIde.find(c, JTextField.class);
        TestIde.edt(() -> {
            // Login fields in order: host, port, user, password.
            String[] v = {"127.0.0.1", port, "cosmic", password};
            for (int i = 0; i < v.length; i++) {
                f.get(i).setText(v[i]);
            }
            TestIde.button(c, "登录").doClick();
        });
        return c;
    }

    /** The tab of this type, selected as a click selects it. */
    public static <T extends Component> T tab(ServerManagerFrameContent c, Class<T> type) throws Exception {
        // Throws if there is no tabbed pane, that is, before a successful login.
        JBTabbedPane tp = TestIde.find(c, JBTabbedPane.class).get(0);
        for (int i = 0; i < tp.getTabCount(); i++) {
            if (type.isInstance(tp.getComponentAt(i))) {
                int index = i;
                // Selection is made on the event thread, as a click would make it.
                TestIde.edt(() -> tp.setSelectedIndex(index));
                return type.cast(tp.getComponentAt(i));
            }
        }
        throw new AssertionError(type);
    }

    /** Closes the window as its close box does. */
    public static void close(ServerManagerFrameContent c) throws Exception {
        TestIde.edt(() -> {
            Window w = SwingUtilities.getWindowAncestor(c);
            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
        });
        // Clears the handler set by login, so later dialogs are no longer answered.
        TestDialogManager.setTestDialog(null);
    }

    @Test
    void logsInToTheSshHostOpensTheTabsAndKeepsTheSettings() throws Exception {
        ServerManagerFrameContent c = login("wrong");
        // After a failed login the last message is the auth error and no tabs are built.
        assertTrue(messages.get(messages.size() - 1).startsWith("错误信息: Auth fail"), messages.toString());
        assertTrue(TestIde.find(c, JBTabbedPane.class).isEmpty());

        login("cosmic");
        JBTabbedPane tp = TestIde.find(c, JBTabbedPane.class).get(0);
        assertEquals(List.of("服务概况", "初始化设置", "上传与下载", "其它设置"),
                List.of(tp.getTitleAt(0), tp.getTitleAt(1), tp.getTitleAt(2), tp.getTitleAt(3)));
        // PostgreSQL listens on this machine, the SSH host's machine
        assertEquals(ServerDBType.postgresql, ServerManagerFrameContent.sshClientCreator.getDetectedDBType());
        close(c);
        // Closing the window clears self.
        assertNull(ServerManagerFrameContent.self);

        // a new window's login form shows what was entered last; with no project open the login works the same
        TestIde.edt(() -> TestIde.action(ServerManagerAction.class).actionPerformed(TestIde.event(null)));
        c = ServerManagerFrameContent.self;
        assertEquals(List.of("127.0.0.1", String.valueOf(TestIde.sshPort()), "cosmic", "cosmic"),
                TestIde.find(c, JTextField.class).stream().map(JTextField::getText).toList());
        // Answers without recording, so messages keeps the earlier entries.
        TestDialogManager.setTestDialog(m -> Messages.OK);
        TestIde.edt(TestIde.button(c, "登录")::doClick);
        // Exactly one tabbed pane: a second login does not add another.
        assertEquals(1, TestIde.find(c, JBTabbedPane.class).size());
        close(c);
        // the status tabs' polling ends with their windows
        TestIde.await(() -> Thread.getAllStackTraces().keySet().stream().flatMap(t -> Arrays.stream(t.getStackTrace()))
                .noneMatch(f -> f.getMethodName().contains("scheduleAutoRefresh")), 5000);
    }
}
