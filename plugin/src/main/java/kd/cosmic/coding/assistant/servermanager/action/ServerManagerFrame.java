/*
 * Keeps at most one server-manager window at a time through a static field. The field is set when
 * showFrame creates the window and cleared in dispose. On close, the window records its size in
 * AppSettingsState and closes the live content so the tabs can release resources. The next opening
 * reuses that saved size.
 */
package kd.cosmic.coding.assistant.servermanager.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.FrameWrapper;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import kd.cosmic.coding.assistant.setting.AppSettingsState;

import org.jetbrains.annotations.Nullable;

public class ServerManagerFrame extends FrameWrapper {

    /**
     * The open window, or null. showFrame uses it to decide between focusing and creating.
     */
    private static ServerManagerFrame frame;

    public ServerManagerFrame(@Nullable Project project) {
        super(project, null, false, "服务器管理", new ServerManagerFrameContent(project));
    }

    @Override
    public void dispose() {
        super.dispose();

        // Clearing the field lets the next showFrame build a fresh window and content panel.
        frame = null;
    }

    public static void showFrame(Project project) {
        if(frame != null) {
            // An existing window is only focused. Its project and size are left unchanged, even if
            // the action came from another project.
            final JFrame jf = (JFrame)frame.getFrame();
            jf.requestFocus(); // 已经打开,跳到最前面.
        } else {
            // 不存在,就创建.
            frame = new ServerManagerFrame(project);
            final JFrame jf = (JFrame)frame.getFrame();
            jf.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // The size is saved on closing, before dispose, so the next window opens at
                    // the size the user left.
                    AppSettingsState.getInstance().serverManagerFrameWidth = jf.getSize().width;
                    AppSettingsState.getInstance().serverManagerFrameHeight = jf.getSize().height;
                    // The content may be absent or already closed, so it is checked for null
                    // first.
                    if(ServerManagerFrameContent.self != null) {
                        ServerManagerFrameContent.self.close();
                    }
                }
            });

            // 使用上次保存的大小, 没有保存过时按屏幕宽60%、高55%
            Dimension size = new Dimension(
                    AppSettingsState.getInstance().serverManagerFrameWidth,
                    AppSettingsState.getInstance().serverManagerFrameHeight);
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            // Only the width is tested, so a saved width with a zero height still uses the saved
            // pair. Example: with a 1920×1080 screen and nothing saved, the size becomes 1152×594.
            if(size.width == 0) {
                size = new Dimension((int)(screenSize.width * 0.6), (int)(screenSize.height * 0.55));
            }

            // The window is shown first, then sized and centred on screen.
            frame.show();
            jf.setSize(size);
            jf.setPreferredSize(size);
            jf.setLocationRelativeTo(null);
        }

    }
}
