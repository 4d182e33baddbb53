/*
 * Builds one wizard page for creating a project. It wraps a ProjectNameStep (only when the
 * new.project.wizard experiment is on) and a ProjectJdkForModuleStep, lifts their name field, path
 * panel and JDK combo box out of their own panels, and lays them out in a single grid beside a
 * server URL field and a Git checkbox. The lifecycle calls _init, _commit, updateDataModel,
 * updateStep and validate are each forwarded to the wrapped steps in list order. The URL and the
 * Git choice are handed on through WizardContext user data, and the URL is also stored as the
 * application-wide default.
 */
package kd.cosmic.coding.assistant.project.module;

import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.NamePathComponent;
import com.intellij.ide.util.projectWizard.ProjectJdkForModuleStep;
import com.intellij.ide.util.projectWizard.ProjectNameStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.ide.wizard.CommitStepException;
import com.intellij.openapi.GitRepositoryInitializer;
import com.intellij.openapi.application.Experiments;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.projectRoots.JavaSdk;
import com.intellij.openapi.roots.ui.configuration.JdkComboBox;
import com.intellij.openapi.ui.VerticalFlowLayout;
import com.intellij.openapi.ui.popup.JBPopupFactory;
import com.intellij.openapi.ui.popup.PopupStep;
import com.intellij.openapi.ui.popup.util.BaseListPopupStep;
import com.intellij.ui.FieldPanel;
import com.intellij.ui.components.JBLabel;
import com.intellij.ui.components.JBPanel;
import com.intellij.util.ui.JBInsets;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.servermanager.action.VM;
import kd.cosmic.coding.assistant.setting.AppSettingsState;

import org.jetbrains.annotations.Nullable;

public class CosmicModuleWizardStep extends ModuleWizardStep {
    private final WizardContext context;
    private ProjectNameStep nameStep;
    private ProjectJdkForModuleStep jdkStep;
    private JPanel rootComponent;
    private JTextField urlComponent;
    private JTextField nameComponent;
    private JTextField pathComponent;
    private FieldPanel myPathPanel;
    private JCheckBox initGit = new JCheckBox("创建Git库");
    /**
     * May be null; initGUI uses that to disable the Git checkbox, so the checkbox can only be
     * ticked when an initializer instance exists.
     */
    private GitRepositoryInitializer gitRepositoryInitializer = GitRepositoryInitializer.getInstance();
    private JdkComboBox myJdkChooser;
    /**
     * Wrapped child steps in forwarding order: the name step (new wizard only) comes before the
     * JDK step, so name and path are validated and committed first.
     */
    private List<ModuleWizardStep> steps = new ArrayList<>();

    /**
     * Children are created before initGUI because initGUI digs their components out; nameStep
     * stays null when the experiment is off, and its use in initGUI sits behind the same
     * isNewWizard check.
     */
    public CosmicModuleWizardStep(WizardContext context) {
        this.context = context;
        if (isNewWizard()) {
            steps.add(nameStep = new ProjectNameStep(context));
        }
        steps.add(jdkStep = new ProjectJdkForModuleStep(context, JavaSdk.getInstance()));
        initGUI();
    }

    private static boolean isNewWizard() {
        return Experiments.getInstance().isFeatureEnabled("new.project.wizard");
    }

    private void initGUI() {
        if (isNewWizard()) {
            // Only direct children of the name step's panel are scanned, and the first
            // NamePathComponent found supplies the name and path fields; if none is found these
            // fields stay null.
            JComponent component = nameStep.getComponent();
            int n = component.getComponentCount();
            for (int i = 0; i < n; i++) {
                Component c = component.getComponent(i);
                if (c instanceof NamePathComponent) {
                    NamePathComponent namePathComponent = (NamePathComponent) c;
                    nameComponent = namePathComponent.getNameComponent();
                    pathComponent = namePathComponent.getPathComponent();
                    // The path field's parent panel is taken rather than the bare field, so
                    // whatever that panel holds alongside the text field moves into this grid as
                    // one unit.
                    myPathPanel = (FieldPanel) pathComponent.getParent();
                    break;
                }
            }
        }
        {
            // Same scan for the JDK step: the first direct child that is a JdkComboBox becomes the
            // chooser shown in this grid.
            JComponent component = jdkStep.getComponent();
            int n = component.getComponentCount();
            for (int i = 0; i < n; i++) {
                Component c = component.getComponent(i);
                if (c instanceof JdkComboBox) {
                    myJdkChooser = (JdkComboBox) c;
                    break;
                }
            }
        }
        rootComponent = new JBPanel(new VerticalFlowLayout());
        GridBagLayout layout = new GridBagLayout();
        rootComponent.setLayout(layout);

        // 填补空白
        GridBagConstraints c = new GridBagConstraints();
        c.insets = JBInsets.create(8, 10);
        // Content stretches only in width.
        c.fill = GridBagConstraints.HORIZONTAL;
        // Labels in column 0 get weight 0 and content in column 1 gets weight 1, so all extra
        // width goes to the input column.
        double labelWeight = 0d;
        double contentWeight = 1d;

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = labelWeight;
        // Each add receives its own copy of the constraints because the same object is changed
        // right after for the next cell.
        rootComponent.add(new JLabel("服务地址:"), c.clone());
        c.gridx = 1;
        c.weightx = contentWeight;

        urlComponent = new JTextField();
        urlComponent.setToolTipText(Const.DEFAULT_MC_SERVER_TIP);
        // Starts from the last URL saved by updateDataModel, with the caret at 0 so the start of a
        // long URL is visible.
        urlComponent.setText(AppSettingsState.getInstance().defaultMCServerUrl);
        urlComponent.setCaretPosition(0);
        // Fixing the preferred width at 200 stops a long saved URL from widening the grid; the
        // height stays the field's own preferred height.
        urlComponent.setPreferredSize(new Dimension(200, urlComponent.getPreferredSize().height));
        rootComponent.add(urlComponent, c.clone());
        urlComponent.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The list is asked for again on every click; when it is empty no popup appears
                // and the field is left for typing.
                List<String> ips = VM.findLocalVMIP();
                if (!ips.isEmpty()) {
                    int n = ips.size();
                    for (int i = 0; i < n; i++) {
                        // Each entry is rewritten in place into a full http URL, so the popup
                        // offers ready-to-use server addresses rather than the raw entries.
                        ips.set(i, "http://" + ips.get(i) + ":8090/appstore/dev_env");
                    }
                    JBPopupFactory.getInstance().createListPopup(new BaseListPopupStep("", ips) {
                        @Nullable
                        @Override
                        public PopupStep<?> onChosen(Object selectedValue, boolean finalChoice) {
                            // Picking an entry replaces the field text, and FINAL_CHOICE closes
                            // the popup without opening a sub-step.
                            urlComponent.setText((String) selectedValue);
                            return FINAL_CHOICE;
                        }
                    }).showUnderneathOf(urlComponent);
                }
            }
        });
        if (isNewWizard()) {
            c.gridx = 0;
            c.gridy++;
            c.weightx = labelWeight;
            rootComponent.add(new JLabel("工程名称:"), c.clone());
            c.gridx = 1;
            c.weightx = contentWeight;
            // Adding nameComponent and myPathPanel here moves them out of the name step's panel,
            // since a Swing component can have only one parent.
            rootComponent.add(nameComponent, c.clone());
            {
                c.gridx = 0;
                c.gridy++;
                c.weightx = labelWeight;
                rootComponent.add(new JLabel("工程目录:"), c.clone());
                c.gridx = 1;
                c.weightx = contentWeight;
                rootComponent.add(myPathPanel, c.clone());
            }
        }
        c.gridy++;
        c.gridx = 1;
        c.weightx = contentWeight;
        // The checkbox sits in column 1 with no label cell, aligned under the input fields.
        rootComponent.add(this.initGit, c.clone());

        c.gridx = 0;
        c.gridy++;
        c.weightx = labelWeight;
        rootComponent.add(new JLabel("JDK:"), c.clone());
        c.gridx = 1;
        c.weightx = contentWeight;
        // The JDK combo box is likewise moved out of the JDK step's panel into this grid.
        rootComponent.add(myJdkChooser, c.clone());

        // The last row takes all the spare height (weighty 1, vertical fill), so the rows above
        // stay packed at the top.
        c.gridy++;
        c.gridx = 0;
        c.weightx = labelWeight;
        c.weighty = 1d;
        c.fill = GridBagConstraints.VERTICAL;
        rootComponent.add(new JBLabel(" "), c.clone());
        initGit.setEnabled(gitRepositoryInitializer != null);
        // Default project name and directory are written into the context as soon as the step is
        // built, so the context holds values before the user edits anything.
        context.setProjectName(Const.DEFAULT_PROJECT_NAME);
        context.setProjectFileDirectory(Path.of(Const.DEFAULT_PROJECT_PATH), true);
    }

    @Override
    public void _init() {
        for (ModuleWizardStep step : steps) {
            step._init();
        }
    }

    @Override
    public void _commit(boolean finishChosen) throws CommitStepException {
        // Children commit in list order; a CommitStepException from one stops the loop and leaves
        // the later steps uncommitted.
        for (ModuleWizardStep step : steps) {
            step._commit(finishChosen);
        }
    }

    /**
     * Returns the combined grid built in initGUI, which now holds the child steps' fields.
     */
    public JComponent getComponent() {
        return rootComponent;
    }

    @Override
    public void updateDataModel() {
        // Children write their state first; then the trimmed URL and the Git flag go into context
        // user data, and the same URL becomes the default that initGUI shows the next time this
        // step is built.
        for (ModuleWizardStep step : steps) {
            step.updateDataModel();
        }
        String url = urlComponent.getText().trim();
        context.putUserData(Const.WIZARD_MC_SERVER_URL, url);
        context.putUserData(Const.WIZARD_CREATE_GIT_REPOSITORY, initGit.isSelected());
        AppSettingsState.getInstance().defaultMCServerUrl = url;
    }

    @Override
    public void updateStep() {
        for (ModuleWizardStep step : steps) {
            step.updateStep();
        }
        // Restores what updateDataModel stored when the user returns to this step; a missing or
        // empty URL falls back to the saved default.
        String url = context.getUserData(Const.WIZARD_MC_SERVER_URL);
        if (url == null || url.isEmpty()) {
            url = AppSettingsState.getInstance().defaultMCServerUrl;
        }
        Boolean createGitRepository = context.getUserData(Const.WIZARD_CREATE_GIT_REPOSITORY);
        // A null flag, meaning nothing was stored yet, leaves the box unchecked.
        initGit.setSelected(createGitRepository != null && createGitRepository);
        urlComponent.requestFocus();
        urlComponent.setText(url);
        urlComponent.setCaretPosition(0);
    }

    @Override
    public boolean validate() throws ConfigurationException {
        // A blank URL blocks the step before any child step is validated; a child step reports
        // failure by throwing or by returning false.
        String url = urlComponent.getText().trim();
        if (url.isEmpty()) {
            urlComponent.requestFocus();
            return false;
        }
        // Children are checked in list order, and the first false ends the check without asking
        // the rest.
        for (ModuleWizardStep step : steps) {
            if (!step.validate()) {
                return false;
            }
        }
        return true;
    }
}
