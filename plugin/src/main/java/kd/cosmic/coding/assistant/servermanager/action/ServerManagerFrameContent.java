/*
 * Starts with the login panel. After a successful login it swaps in the tabbed content and
 * publishes the SshClientCreator statically, so tab code can open connections through
 * SshClientCreator.sshClient. The static self reference lets the frame's closing handler reach the
 * live content. close clears that reference once the tabs are closed.
 */
package kd.cosmic.coding.assistant.servermanager.action;

import com.intellij.openapi.project.Project;
import com.intellij.ui.components.JBPanel;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import kd.cosmic.coding.assistant.stat.RuntimeStat;

public class ServerManagerFrameContent extends JBPanel {

    /**
     * Set by the constructor and cleared by close, so it points to the most recently built
     * content.
     */
    public static ServerManagerFrameContent self;
    /**
     * Stays set after close. It is only replaced by the next successful login.
     */
    public static SshClientCreator sshClientCreator;

    private LoginPanel loginPanel;
    private ContentTabbedPanel tabbedPanel;

    private Project project;

    public ServerManagerFrameContent(Project project) {
        self = this;
        this.project = project;
        initGUI();
    }

    private void initGUI() {
        setLayout(new FlowLayout());
        add(loginPanel = new LoginPanel(project, c -> {
            onLogin(c);
        }));
    }

    /**
     * Switches the layout from flow to border so the tabs fill the window. updateUI forces the
     * change to repaint.
     */
    private void onLogin(SshClientCreator sshClientCreator) {
        RuntimeStat.onLoginServerManager();

        ServerManagerFrameContent.sshClientCreator = sshClientCreator;
        // A null project yields a null base path for the tabbed panel.
        tabbedPanel = new ContentTabbedPanel(project == null ? null : project.getBasePath());
        remove(loginPanel);
        setLayout(new BorderLayout());
        add(tabbedPanel, BorderLayout.CENTER);
        updateUI();
        tabbedPanel.refresh(false);
    }

    public void close() {
        // Before login there are no tabs, so only the static reference is cleared.
        if(tabbedPanel != null) {
            tabbedPanel.close();
        }
        self = null;
    }
}
