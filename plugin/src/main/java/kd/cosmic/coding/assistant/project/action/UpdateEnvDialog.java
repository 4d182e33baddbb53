/*
 * Shows a dialog with one editable field holding the project's MC server URL. The URL is read from
 * CosmicUtil when the panel is built and written back through CosmicUtil when OK is pressed.
 * Clicking the field offers a popup of URLs built from the local VM addresses found by
 * VM.findLocalVMIP; choosing one fills the field. IOExceptions from the read or the write are
 * rethrown unchecked.
 */
package kd.cosmic.coding.assistant.project.action;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.FormBuilder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.servermanager.action.VM;

import org.jetbrains.annotations.Nullable;

public class UpdateEnvDialog extends DialogWrapper
{
    private final Project project;
    private JTextField urlComponent = new JTextField();

    public UpdateEnvDialog(Project project)
    {
        super(true);
        this.project = project;
        setTitle("更新环境-" + project.getName());
        init();
    }

    @Override
    protected void init()
    {
        // super.init builds the panels through createCenterPanel, so the field already holds the
        // stored URL before this listener is attached.
        super.init();

        urlComponent.setToolTipText(Const.DEFAULT_MC_SERVER_TIP);
        urlComponent.setColumns(40);
        urlComponent.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e)
            {
                // The address lookup runs on every click; when no addresses are found, no popup
                // appears.
                List<String> ips = VM.findLocalVMIP();
                if (!ips.isEmpty())
                {
                    int n = ips.size();
                    // Each address is rewritten in place into the dev_env URL on port 8090 of that
                    // host.
                    for (int i = 0; i < n; i++)
                        ips.set(i, "http://" + ips.get(i) + ":8090/appstore/dev_env");
                    JBPopupFactory.getInstance()
                            .createListPopup(new BaseListPopupStep("", ips)
                            {
                                public @Nullable PopupStep<?> onChosen(Object selectedValue, boolean finalChoice)
                                {
                                    urlComponent.setText((String) selectedValue);
                                    // FINAL_CHOICE closes the popup once the chosen URL has been
                                    // written into the field.
                                    return FINAL_CHOICE;
                                }
                            })
                            .showUnderneathOf(urlComponent);
                }
            }
        });
    }

    @Override
    protected JComponent createCenterPanel()
    {
        String url;
        try
        {
            url = CosmicUtil.getMCServerURL(project);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        urlComponent.setText(url);

        return FormBuilder.createFormBuilder()
                .addLabeledComponent(new JBLabel("服务地址: "), urlComponent, 1, false)
                .addComponentFillVertically(new JBPanel(), 0)
                .getPanel();
    }

    @Override
    protected void doOKAction()
    {
        try
        {
            // The trimmed text is saved before super.doOKAction closes the dialog, so a failed
            // save throws and the dialog does not close.
            CosmicUtil.setMCServerURL(project, urlComponent.getText().trim());
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }
        super.doOKAction();
    }

}
