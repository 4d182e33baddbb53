package kd.cosmic.coding.assistant.toolWindow.askrobot;

import com.intellij.ui.components.BrowserLink;
import com.intellij.ui.content.Content;

import java.awt.Component;
import java.awt.Container;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.stubs.servers.PortalServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SearchRobotToolWindowTest {

    @Test
    void answersNewestFirstWithLinksCapped() throws Exception {
        // The stub portal answers the questions and is closed when the block ends.
        try (PortalServer portal = TestIde.portal(PortalServer.data())) {
            Content tab = TestIde.toolWindow(TestIde.open(null))[1];
            assertEquals("智能问答", tab.getDisplayName());
            JTextField field = (JTextField) tab.getPreferredFocusableComponent();
            Container rows = (Container) TestIde.find(tab.getComponent(), SearchRobotComponent.class).get(0).getViewport().getView();
            // A one-character question is not asked, so no rows appear.
            TestIde.enter(field, "插");
            assertEquals(0, rows.getComponentCount());

            ask(field, rows, "插件怎么注册");
            ask(field, rows, "怎么调试");
            // Newest answer first. Each answer takes a question row, an answer row, a label, a
            // link and a blank row; the last answer has no blank row.
            assertEquals(List.of("<html><b>? 怎么调试</b></html>", "为服务开启调试端口后，在 IDE 中添加远程调试配置即可。", "参考", "https://community.example/article/1008", " ",
                    "<html><b>? 插件怎么注册</b></html>", "插件需继承对应的插件基类（如 AbstractFormPlugin），并在设计器中注册到表单。", "详见",
                    "https://devportal.example/index/docsNew/d1001"), texts(rows));
            // Row 3 is the link of the newest answer.
            TestIde.edt(((BrowserLink) rows.getComponent(3))::doClick);
            TestIde.awaitEvent("[browse] https://community.example/article/1008"::equals, 5000);

            // 5 rows an answer: past 100 rows the oldest go and "..." closes the list
            for (int i = 0; i < 20; i++) {
                ask(field, rows, "plugin " + i);
            }
            List<String> t = texts(rows);
            // 22 answers × 5 rows = 110, cut to 100 plus "...", which makes 101. The oldest kept
            // is "plugin 0" at 19 × 5 = 95.
            assertEquals(List.of(101, "<html><b>? plugin 19</b></html>", "<html><b>? plugin 0</b></html>", "..."),
                    List.of(t.size(), t.get(0), t.get(95), t.get(100)));
        }
    }

    /** Asks and waits for the answer, which comes from a background thread. */
    private static void ask(JTextField field, Container rows, String question) throws Exception {
        TestIde.enter(field, question);
        TestIde.await(() -> rows.getComponentCount() > 0 && texts(rows).get(0).equals("<html><b>? " + question + "</b></html>"), 5000);
    }

    private static List<String> texts(Container rows) {
        return Arrays.stream(rows.getComponents()).map((Component c) -> c instanceof JLabel l ? l.getText() : ((AbstractButton) c).getText()).toList();
    }
}
