package kd.cosmic.coding.assistant.template.plugin;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.TestIde;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CreateInheritPluginActionTest {

    @Test
    void dialogWritesPluginExtendingChosenBaseClass() throws Exception {
        Project p = TestIde.javaProject();
        Path pkg = Path.of(p.getBasePath(), "src/main/java/kd/cosmic/demo");
        CreateInheritPluginAction action = TestIde.action(CreateInheritPluginAction.class);
        // Without an IDE view in the event, the action stays disabled.
        assertFalse(TestIde.update(action, p).isEnabled(), "no IDE view");
        AnActionEvent e = TestIde.event(p, pkg);
        action.update(e);
        assertTrue(e.getPresentation().isEnabled());

        CompletableFuture<JDialog> shown = new CompletableFuture<>();
        TestIde.onDialog("新建 继承插件", shown::complete);
        // actionPerformed runs on its own thread because it does not return until the dialog
        // closes; the test drives the dialog from this thread.
        Thread t = new Thread(() -> action.actionPerformed(e));
        t.start();
        JDialog d = shown.get(20, TimeUnit.SECONDS);
        List<JTextField> fields = TestIde.find(d, JTextField.class);
        JButton ok = TestIde.button(d, "确定");
        JTable table = TestIde.find(d, JTable.class).get(0);
        assertFalse(ok.isEnabled(), "no class name yet");
        // A name ending in ".java" is accepted as the class name.
        TestIde.enter(fields.get(0), "MyBillPlugin.java");
        // OK needs a selected row too
        TestIde.enter(fields.get(1), "nothing");
        // A filter that matches no base class empties the table and keeps OK disabled.
        TestIde.await(() -> !ok.isEnabled() && table.getRowCount() == 0, 5000);
        TestIde.enter(fields.get(1), "bill");
        // "bill" matches three base classes, the same three as in the matching test below.
        TestIde.await(() -> ok.isEnabled() && table.getRowCount() == 3, 5000);
        TestIde.edt(ok::doClick);
        // Waits for actionPerformed to return once OK has closed the dialog.
        t.join(5000);

        Path f = pkg.resolve("MyBillPlugin.java");
        // The file is read only after the open event, which comes once it has been written.
        TestIde.awaitEvent(l -> l.equals("[open] " + f), 5000);
        String text = Files.readString(f);
        for (String s : List.of("package kd.cosmic.demo;", "import kd.bos.bill.AbstractBillPlugIn;", " * 单据界面插件",
                "public class MyBillPlugin extends AbstractBillPlugIn {")) {
            assertTrue(text.contains(s), text);
        }
        assertFalse(t.isAlive() || d.isShowing());
    }

    @Test
    void baseClassesMatchTheShortNameInAnyCaseOrTheLabel() {
        // The short name matches case-insensitively.
        assertEquals(List.of("AbstractBillPlugIn", "AbstractMobBillPlugIn", "AbstractBillWebApiPlugin"), matches("BILL"));
        // A key found only in a class's label also matches.
        assertEquals(List.of("AbstractMobFormPlugin", "AbstractMobBillPlugIn", "AbstractMobListPlugin"), matches("移动端"));
        assertEquals(List.of("AbstractListPlugin"), matches("引出"));
        assertEquals(List.of(), matches("nothing"));
        // An empty key matches every base class.
        assertEquals(ParentPluginInfo.pluginInfos.size(), matches("").size());
    }

    private static List<String> matches(String key) {
        return ParentPluginInfo.pluginInfos.stream().filter(i -> i.match(key)).map(i -> i.simpleName).toList();
    }
}
