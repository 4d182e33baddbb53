package kd.cosmic.coding.assistant.template.plugin;

import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel;
import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;

import kd.cosmic.coding.assistant.TestIde;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class CreatePluginExtendPointActionTest {

    @Test
    void popupWritesPluginIntoChosenPackageAndOpensIt() throws Exception {
        Project p = TestIde.javaProject();
        Path pkg = Path.of(p.getBasePath(), "src/main/java/kd/cosmic/demo");
        TestIde.action(CreatePluginExtendPointAction.class).actionPerformed(TestIde.event(p, pkg));
        NewItemSimplePopupPanel popup = TestIde.newItem("MyExtPlugin");

        Path f = pkg.resolve("MyExtPlugin.java");
        // The file is read only after the open event, which comes once it has been written.
        TestIde.awaitEvent(l -> l.equals("[open] " + f), 5000);
        String text = Files.readString(f);
        assertTrue(text.startsWith("package kd.cosmic.demo;") && text.contains("public class MyExtPlugin {"), text);
        assertFalse(popup.isShowing());
    }
}
