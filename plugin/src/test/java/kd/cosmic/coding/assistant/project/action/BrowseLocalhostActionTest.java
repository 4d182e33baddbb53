package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.project.Project;

import java.nio.file.Files;
import java.nio.file.Path;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.global.CosmicUtil;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class BrowseLocalhostActionTest {

    @Test
    void enabledInPlatformProjectAndBrowsesContextUrl() throws Exception {
        BrowseLocalhostAction action = TestIde.action(BrowseLocalhostAction.class);
        // A project without an MC URL is not a platform project, so the action is disabled.
        assertFalse(TestIde.update(action, TestIde.open(null)).isEnabled());

        Project project = TestIde.open("http://127.0.0.1:1/appstore/dev_env");
        assertTrue(TestIde.update(action, project).isEnabled());
        // the action hands this URL to the desktop browser
        assertEquals("http://localhost:8080/ierp", CosmicUtil.getLocalContextURL(project));
        Files.writeString(Path.of(project.getBasePath(), "cosmic.properties"), "domain.contextUrl=http://127.0.0.1:8081/demo\n");
        assertEquals("http://127.0.0.1:8081/demo", CosmicUtil.getLocalContextURL(project));
    }
}
