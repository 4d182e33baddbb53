package kd.cosmic.coding.assistant.template.service;

import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel;
import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBLabel;

import java.nio.file.Files;
import java.nio.file.Path;

import kd.cosmic.coding.assistant.TestIde;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CreateServiceActionTest {

    @Test
    void popupShowsErrorThenWritesServiceAndOpensIt() throws Exception {
        Project p = TestIde.javaProject();
        Path pkg = Path.of(p.getBasePath(), "src/main/java/kd/cosmic/demo");
        TestIde.action(CreateServiceAction.class).actionPerformed(TestIde.event(p, pkg));
        // An invalid name keeps the popup open and shows the error in its first label.
        NewItemSimplePopupPanel popup = TestIde.newItem("1bad");
        assertEquals("无效的类名: 1bad", TestIde.find(popup, JBLabel.class).get(0).getText());
        assertTrue(popup.isShowing());

        // The same popup takes the valid name and closes once the file is created.
        TestIde.newItem("OrderService");
        Path f = pkg.resolve("OrderService.java");
        TestIde.awaitEvent(l -> l.equals("[open] " + f), 5000);
        String text = Files.readString(f);
        assertTrue(text.startsWith("package kd.cosmic.demo;") && text.contains("public class OrderService {"), text);
        assertFalse(popup.isShowing());
    }
}
