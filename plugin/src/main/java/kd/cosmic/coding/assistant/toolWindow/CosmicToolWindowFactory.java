/*
 * Fills a tool window with tabbed search panels when the IDE asks the factory for its content.
 * Each tab is a Content that wraps a panel. A selection listener then moves keyboard focus into a
 * tab's panel when that tab is selected. Focus moves only if the panel implements
 * DefaultFocusable.
 */
package kd.cosmic.coding.assistant.toolWindow;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.wm.ToolWindow;
import com.intellij.openapi.wm.ToolWindowFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.ContentFactory;
import com.intellij.ui.content.ContentManagerEvent;
import com.intellij.ui.content.ContentManagerListener;

import javax.swing.JComponent;

import kd.cosmic.coding.assistant.global.EnvConfig;
import kd.cosmic.coding.assistant.toolWindow.askrobot.SearchRobotToolWindow;
import kd.cosmic.coding.assistant.toolWindow.developer.SearchDeveloperToolWindow;
import kd.cosmic.coding.assistant.toolWindow.sdkapi.SdkApiToolWindow;

import org.jetbrains.annotations.NotNull;

public class CosmicToolWindowFactory implements ToolWindowFactory {
    @Override
    public void createToolWindowContent(@NotNull Project project, @NotNull ToolWindow toolWindow) {
        // ContentFactory is obtained as an application-level service.
        ContentFactory contentFactory = ApplicationManager.getApplication().getService(ContentFactory.class);
        // The community-article and robot tabs are added only when the local-network setting is off.
        // The API tab is always added, and it becomes the only tab in the local-network case.
        if (!EnvConfig.useLocalNetwork()) {
            SearchDeveloperToolWindow win = new SearchDeveloperToolWindow();
            Content content = contentFactory.createContent(win, "社区文章", false);
            // The search text editor is the component the platform should focus when this content
            // is shown. The API tab sets no such component.
            content.setPreferredFocusableComponent(win.getPreferredFocusableComponent());
            toolWindow.getContentManager().addContent(content);
            SearchRobotToolWindow robot = new SearchRobotToolWindow();
            content = contentFactory.createContent(robot, "智能问答", false);
            content.setPreferredFocusableComponent(robot.getPreferredFocusableComponent());
            toolWindow.getContentManager().addContent(content);
        }

        SdkApiToolWindow w = new SdkApiToolWindow();
        Content content = contentFactory.createContent(w, "API文档", false);
        toolWindow.getContentManager().addContent(content);

        // The listener is registered once, after all tabs exist. A null content or a component
        // that does not implement DefaultFocusable is simply ignored.
        toolWindow.getContentManager().addContentManagerListener(new ContentManagerListener() {
            @Override
            public void selectionChanged(@NotNull ContentManagerEvent event) {
                Content content = event.getContent();
                // the focusable panel is the content's component, not the content itself
                JComponent component = content == null ? null : content.getComponent();
                if (component instanceof DefaultFocusable) {
                    ((DefaultFocusable) component).defaultFocus();
                }
            }
        });
    }
}
