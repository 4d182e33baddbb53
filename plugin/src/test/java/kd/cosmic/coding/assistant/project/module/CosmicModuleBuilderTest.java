package kd.cosmic.coding.assistant.project.module;

import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ModuleRootManager;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Drives the project wizard's builder and options step, then commits into a new project.
 */
class CosmicModuleBuilderTest {

    @Test
    void wizardCreatesPlatformProject() throws Exception {
        // File › New Project as the IDE runs the registered module type's builder and its options step
        String url = TestIde.mcUrl("appstore/dev_env");
        ModuleBuilder builder = CosmicModuleType.getInstance().createModuleBuilder();
        // The callbacks are no-ops; only the context's fields are read back.
        WizardContext ctx = new WizardContext(null, () -> { });
        ModuleWizardStep step = builder.getCustomOptionsStep(ctx, () -> { });
        builder.createFinishingSteps(ctx, ModulesProvider.EMPTY_MODULES_PROVIDER);
        step.updateStep();
        // Fields in depth-first component order: server URL, project name, location.
        List<JTextField> fields = find(step.getComponent(), JTextField.class, new ArrayList<>());
        assertEquals(AppSettingsState.getInstance().defaultMCServerUrl, fields.get(0).getText());
        assertEquals("cosmic", fields.get(1).getText());
        // A URL of only a space does not validate.
        fields.get(0).setText(" ");
        assertFalse(step.validate());

        // "demo" does not exist yet; the files asserted below must be created under it by the
        // builder.
        Path dir = Files.createTempDirectory("wizard").resolve("demo");
        fields.get(0).setText(url);
        fields.get(1).setText("demo");
        fields.get(2).setText(dir.toString());
        find(step.getComponent(), JCheckBox.class, new ArrayList<>()).get(0).setSelected(true);
        assertTrue(step.validate());
        step.updateDataModel();
        // Copies the step's values into the context, which the next two lines read.
        step._commit(true);
        builder.setName(ctx.getProjectName());
        builder.setContentEntryPath(ctx.getProjectFileDirectory());
        Project project = new ProjectImpl(ctx.getProjectFileDirectory());
        builder.commit(project);

        assertEquals(url, CosmicUtil.getMCServerURL(project));
        String app = Files.readString(dir.resolve("src/main/java/kd/cosmic/Application.java"));
        assertTrue(app.contains("SERVER_IP = \"127.0.0.1\""), app);
        assertTrue(app.contains("WEB_PATH = \"" + dir + "-server/webapp\""), app);
        // Only the prefix is checked, because more follows the user name.
        assertTrue(app.contains("APP_NAME = \"cosmic-" + System.getProperty("user.name") + "-"), app);
        // No template placeholder is left unfilled.
        assertFalse(app.contains("${"), app);
        assertTrue(Files.readString(dir.resolve("cosmic.build.xml")).contains("<project name=\"demo\""));
        assertTrue(Files.isRegularFile(dir.resolve("cosmic.build.dtd")));
        Module module = ModuleManager.getInstance(project).findModuleByName("demo");
        assertEquals(dir + "/src/main/java", ModuleRootManager.getInstance(module).getSourceRoots()[0].getPath());
        TestIde.awaitEvent(l -> l.equals("[open] " + dir + "/README.MD"), 5000);
        TestIde.awaitEvent(l -> l.equals("[open] " + dir + "/src/main/java/kd/cosmic/Application.java"), 5000);
        TestIde.awaitEvent(l -> l.equals("[git] git init " + dir), 10000);
        assertTrue(Files.isDirectory(dir.resolve(".git")));
    }

    /**
     * Depth-first in component order. A matching component is added but not searched inside. The
     * results are appended to found, which is also returned.
     */
    static <T> List<T> find(Container c, Class<T> type, List<T> found) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            } else if (child instanceof Container k) {
                find(k, type, found);
            }
        }
        return found;
    }
}
