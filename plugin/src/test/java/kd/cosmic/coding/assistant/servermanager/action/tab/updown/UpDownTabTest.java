package kd.cosmic.coding.assistant.servermanager.action.tab.updown;

import com.alibaba.fastjson2.JSON;
import com.intellij.openapi.ui.StripeTable;
import com.intellij.ui.components.JBTextField;

import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerActionTest;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerFrameContent;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerStore;
import kd.cosmic.coding.assistant.store.StoreUtil;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class UpDownTabTest {
    private static final String COSMIC = "/kingdee/nginx-appstatic/store/appstatic/appstore/cosmic", CUS = COSMIC + "/cus";

    @Test
    void listsNavigatesUploadsAndDownloads() throws Exception {
        // Clearing the stored path makes the tab open at its default folder, which the first
        // listing below expects to be CUS.
        ServerManagerStore.setUpDownPath(null);
        ServerManagerFrameContent c = ServerManagerActionTest.login("cosmic");
        try {
            UpDownTab tab = ServerManagerActionTest.tab(c, UpDownTab.class);
            JTextField path = TestIde.find(tab, JTextField.class).get(0);
            JTable table = TestIde.find(tab, StripeTable.class).get(0);
            // Every listing's first row shows an empty text in column 0, so each expected name
            // list starts with "".
            await(path, table, CUS, "", "sample.txt");

            // Backspace moves the listing up to the parent folder.
            TestIde.key(table, KeyEvent.VK_BACK_SPACE, '\b');
            await(path, table, COSMIC, "", "cus");
            // typed keys select the first row holding them; Enter opens the selected folder
            TestIde.key(table, KeyEvent.VK_C, 'c');
            TestIde.key(table, KeyEvent.VK_ENTER, '\n');
            await(path, table, CUS, "", "sample.txt");

            Path local = Files.createTempDirectory("updown");
            Files.writeString(local.resolve("up.txt"), "uploaded");
            // The chooser handler is registered before the click that opens the dialog, so it is
            // in place when the dialog shows.
            TestIde.onDialog("上传 - 选择文件", d -> choose(d, local.resolve("up.txt").toFile()));
            TestIde.edt(TestIde.button(tab, "上传")::doClick);
            await(path, table, CUS, "", "sample.txt", "up.txt");
            assertEquals("uploaded", Files.readString(TestIde.sshFile("root" + CUS + "/up.txt")));

            // Enter on a file downloads it into the chosen folder
            TestIde.key(table, KeyEvent.VK_U, 'u');
            TestIde.onDialog("下载(1) - 选择保存目录", d -> choose(d, local.resolve("down").toFile()));
            // The target folder must exist before the chooser approves it as the save directory.
            Files.createDirectory(local.resolve("down"));
            TestIde.key(table, KeyEvent.VK_ENTER, '\n');
            assertEquals("uploaded", Files.readString(local.resolve("down/up.txt")));
            List<String> messages = ServerManagerActionTest.messages;
            // Only the last two messages are checked, since the login and the listings may add
            // earlier ones.
            assertEquals(List.of("共上传1个文件。", "共下载1个文件。"), messages.subList(messages.size() - 2, messages.size()));

            // the path field's history lists the paths listed, not one that failed; a chosen one is listed
            TestIde.enter(path, "/nope");
            // A failed listing reports a message of the form "<path>: <reason>".
            TestIde.await(() -> messages.get(messages.size() - 1).startsWith("/nope: "), 10000);
            TestIde.edt(() -> {
                // A single synthetic click on the path field opens its history popup.
                MouseEvent e = new MouseEvent(path, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false);
                for (MouseListener l : path.getMouseListeners()) {
                    l.mouseClicked(e);
                }
            });
            // The history popup is taken as the first showing window that holds a JList.
            JList<?> history = List.of(Window.getWindows()).stream().filter(Window::isShowing)
                    .flatMap(w -> TestIde.find(w, JList.class).stream()).findFirst().orElseThrow();
            List<Object> paths = new ArrayList<>();
            for (int i = 0; i < history.getModel().getSize(); i++) {
                paths.add(history.getModel().getElementAt(i));
            }
            assertTrue(paths.containsAll(List.of(COSMIC, CUS)) && !paths.contains("/nope"), paths.toString());
            TestIde.edt(() -> history.setSelectedValue(COSMIC, false));
            TestIde.key(history, KeyEvent.VK_ENTER, '\n');
            await(path, table, COSMIC, "", "cus");
        } finally {
            ServerManagerActionTest.close(c);
        }
    }

    @Test
    void historyKeepsTwentyPathsDroppingTheLowestScore() throws Exception {
        // setup must run before paths are added or removed; the empty lambda ignores picks from
        // the popup.
        PathHistory.setup(new JBTextField(), o -> {});
        // Empties the shared stored history, so other tests' paths do not count toward the cap.
        history().forEach(PathHistory::removeHistory);
        PathHistory.addHistory("/used");
        // a repeat counts a day more than the first time
        PathHistory.addHistory("/used");
        // 1 + 20 adds make 21 paths against a cap of 20, so exactly one is dropped. The 2 ms pause
        // gives each path its own time, which makes /p01 the single lowest score.
        for (int i = 1; i <= 20; i++) {
            PathHistory.addHistory(String.format("/p%02d", i));
            Thread.sleep(2);
        }
        Set<String> kept = history();
        assertEquals(20, kept.size());
        assertTrue(kept.contains("/used") && !kept.contains("/p01") && kept.contains("/p20"), kept.toString());
    }

    @Test
    void typedKeysJoinWithinASecondOfTheLastKey() throws Exception {
        List<String> searched = new ArrayList<>();
        // Clears any key run left from earlier input, so 'a' starts a new one.
        PressedSearchKey.reset();
        for (char ch : "abcd".toCharArray()) {
            PressedSearchKey.onKeyPress(ch, searched::add);
            // the third pause ends the run: 1.2 s after 'a' only counts from 'b'
            Thread.sleep(ch == 'c' ? 1100 : 600);
        }
        assertEquals(List.of("a", "ab", "abc", "d"), searched);
    }

    private static Set<String> history() {
        String s = StoreUtil.getConfig(ServerManagerStore.updown_path_history);
        // The history is stored as a JSON object keyed by path; no stored value means an empty
        // history.
        return s == null ? Set.of() : JSON.parseObject(s).keySet();
    }

    private static void choose(Container dialog, File file) {
        JFileChooser fc = TestIde.find(dialog, JFileChooser.class).get(0);
        // The directory is set before the selection, then approving closes the chooser with that
        // file.
        fc.setCurrentDirectory(file.getParentFile());
        fc.setSelectedFiles(new File[]{file});
        fc.approveSelection();
    }

    private static void await(JTextField path, JTable table, String dir, String... names) throws Exception {
        // The listing loads off the calling thread, so this polls for up to 10 s until both the
        // path and the rows match.
        TestIde.await(() -> {
            List<String> shown = new ArrayList<>();
            for (int i = 0; i < table.getRowCount(); i++) {
                shown.add(table.getValueAt(i, 0).toString());
            }
            return path.getText().equals(dir) && shown.equals(List.of(names));
        }, 10000);
    }
}
