// Stand-in for IntelliJ IDEA's com.intellij.idea.Main: opens a project folder in a window with the plug-ins loaded.
package com.intellij.idea;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResult;
import com.intellij.codeInsight.completion.CompletionService;
import com.intellij.codeInsight.completion.PlainPrefixMatcher;
import com.intellij.codeInsight.lookup.LookupElementPresentation;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.IdeView;
import com.intellij.ide.util.projectWizard.ModuleBuilder;
import com.intellij.ide.util.projectWizard.ModuleWizardStep;
import com.intellij.ide.util.projectWizard.WizardContext;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.IdeEventLog;
import com.intellij.openapi.module.ModuleType;
import com.intellij.openapi.options.Configurable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.roots.ui.configuration.ModulesProvider;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiMember;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.impl.javac.JavacPsi;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.ui.content.impl.ContentManagerImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public final class Main {
    private static int windows;

    interface Job {
        void run() throws Exception;
    }

    interface Press {
        boolean press(String button) throws Exception;
    }

    public static void main(String[] args) {
        PluginLoader.load();
        // Only args[0] is read, as the folder to open, defaulting to the working directory.
        // IntelliJ's Main also takes command-line subcommands such as diff and merge.
        SwingUtilities.invokeLater(() -> open(args.length > 0 ? args[0] : "."));
    }

    // One window per project: menus, the output pane, the tool windows beside it and the event log below.
    static void open(String path) {
        Project project = ProjectManager.getInstance().loadAndOpen(path);
        JFrame frame = new JFrame(project.getName() + " - " + project.getBasePath());
        JEditorPane out = new JEditorPane("text/html", "");
        out.setEditable(false);
        JTextArea log = new JTextArea(IdeEventLog.getLines().stream().map(l -> l + "\n").collect(Collectors.joining()), 8, 80);
        log.setEditable(false);
        IdeEventLog.addListener(line -> SwingUtilities.invokeLater(() -> log.append(line + "\n")));

        JComponent center = new JScrollPane(out);
        for (PluginLoader.ToolWindowEP ep : PluginLoader.toolWindows) {
            ContentManagerImpl cm = new ContentManagerImpl(false, project);
            ep.factory().createToolWindowContent(project, () -> cm);
            JPanel tw = new JPanel(new BorderLayout());
            tw.setBorder(BorderFactory.createTitledBorder(ep.id()));
            tw.add(cm.getComponent());
            tw.setPreferredSize(new Dimension(460, 300));
            boolean left = "left".equals(ep.anchor());
            JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left ? tw : center, left ? center : tw);
            split.setResizeWeight(left ? 0 : 1);
            center = split;
        }
        JSplitPane main = new JSplitPane(JSplitPane.VERTICAL_SPLIT, center, new JScrollPane(log));
        main.setResizeWeight(1);

        IdeView view = new IdeView() {
            @Override
            public PsiDirectory[] getDirectories() {
                return new PsiDirectory[] {directory(project, Path.of(project.getBasePath()))};
            }

            @Override
            public PsiDirectory getOrChooseDirectory() {
                JFileChooser chooser = new JFileChooser(project.getBasePath());
                chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                if (chooser.showOpenDialog(frame) != JFileChooser.APPROVE_OPTION) return null;
                Path dir = chooser.getSelectedFile().toPath().toAbsolutePath().normalize();
                if (dir.startsWith(project.getBasePath())) return directory(project, dir);
                JOptionPane.showMessageDialog(frame, "Choose a folder inside " + project.getBasePath());
                return null;
            }
        };
        DataContext context = id -> CommonDataKeys.PROJECT.getName().equals(id) ? project
            : LangDataKeys.IDE_VIEW.getName().equals(id) ? view : null;

        JMenuBar bar = new JMenuBar();
        bar.add(menu("File", item("New Project...", () -> newProject(frame)), item("Settings...", () -> settings(frame))));
        bar.add(menu("Code",
            item("Inspect Code", () -> background(out, () -> inspect(project))),
            item("Complete Members...", () -> ask(frame, "Class (qualified name)", s -> background(out, () -> complete(project, s)))),
            item("External Documentation...", () -> ask(frame, "Class or Class#member", s -> background(out, () -> documentation(project, s))))));
        for (PluginLoader.Group g : PluginLoader.groups.values()) {
            JMenu m = new JMenu(g.text() != null ? g.text() : g.id().replaceFirst("Group$", ""));
            List<Runnable> updates = new ArrayList<>();
            for (AnAction a : g.actions()) {
                JMenuItem it = item(a.getTemplatePresentation().getText(), () -> {
                    // as in the IDE, actionPerformed gets the presentation that update set
                    AnActionEvent e = event(a, context);
                    a.update(e);
                    a.actionPerformed(e);
                });
                updates.add(() -> {
                    AnActionEvent e = event(a, context);
                    run(() -> a.update(e));
                    it.setText(e.getPresentation().getText());
                    it.setEnabled(e.getPresentation().isEnabled());
                });
                m.add(it);
            }
            m.addChangeListener(e -> {
                if (m.isSelected()) updates.forEach(Runnable::run);
            });
            bar.add(m);
        }

        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                ProjectManager.getInstance().closeProject(project);
                frame.dispose();
                // Closing the last window saves settings and ends the process. IntelliJ by default
                // shows its welcome screen instead.
                if (--windows == 0) {
                    ApplicationManager.getApplication().saveSettings();
                    System.exit(0);
                }
            }
        });
        windows++;
        frame.setJMenuBar(bar);
        frame.add(main);
        frame.setSize(1280, 800);
        frame.setLocationByPlatform(true);
        frame.setVisible(true);
    }

    private static PsiDirectory directory(Project project, Path dir) {
        return new PsiDirectoryImpl(project, LocalFileSystem.getInstance().findFileByNioFile(dir));
    }

    private static AnActionEvent event(AnAction a, DataContext context) {
        return new AnActionEvent(new Presentation(a.getTemplatePresentation().getText()), context);
    }

    private static JMenu menu(String text, JMenuItem... items) {
        JMenu m = new JMenu(text);
        for (JMenuItem it : items) m.add(it);
        return m;
    }

    private static JMenuItem item(String text, Job job) {
        JMenuItem it = new JMenuItem(text);
        it.addActionListener(e -> run(job));
        return it;
    }

    private static void run(Job job) {
        try {
            job.run();
        } catch (Exception | LinkageError e) {
            e.printStackTrace();
            IdeEventLog.add("log", e.toString());
        }
    }

    private static void ask(JFrame frame, String prompt, java.util.function.Consumer<String> then) {
        String s = JOptionPane.showInputDialog(frame, prompt);
        if (s != null && !s.isBlank()) then.accept(s.trim());
    }

    // Runs a Code command off the Swing thread and shows its HTML in the output pane.
    private static void background(JEditorPane out, Supplier<String> work) {
        out.setText("Running...");
        ApplicationManager.getApplication().executeOnPooledThread(() -> {
            String[] html = {null};
            run(() -> html[0] = work.get());
            SwingUtilities.invokeLater(() -> out.setText(html[0] == null ? "Failed: see the event log" : html[0]));
        });
    }

    // A modal dialog; Cancel closes it, other buttons close it when press returns true; an exception's message is shown.
    private static void dialog(JFrame owner, String title, JComponent content, Press press, String... buttons) {
        JDialog d = new JDialog(owner, title, true);
        JPanel south = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        for (String b : buttons) {
            JButton button = new JButton(b);
            button.addActionListener(e -> {
                try {
                    if (b.equals("Cancel") || press.press(b)) d.dispose();
                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(d, ex.getMessage(), title, JOptionPane.ERROR_MESSAGE);
                }
            });
            south.add(button);
        }
        d.add(content);
        d.add(south, BorderLayout.SOUTH);
        d.pack();
        d.setLocationRelativeTo(owner);
        d.setVisible(true);
    }

    // File › New Project: the registered module type's builder and its options step, as the IDE's wizard calls them.
    static void newProject(JFrame owner) {
        // Only the first registered module type is used, with no choice offered. IntelliJ's wizard
        // lists every registered builder.
        ModuleType<?> type = PluginLoader.moduleTypes.get(0);
        Disposable disposable = () -> { };
        ModuleBuilder builder = type.createModuleBuilder();
        WizardContext ctx = new WizardContext(null, disposable);
        ModuleWizardStep step = builder.getCustomOptionsStep(ctx, disposable);
        // The steps these calls return are discarded, and only the custom options step is shown.
        // IntelliJ's wizard shows them as further pages.
        builder.createWizardSteps(ctx, ModulesProvider.EMPTY_MODULES_PROVIDER);
        builder.createFinishingSteps(ctx, ModulesProvider.EMPTY_MODULES_PROVIDER);
        step.updateStep();
        dialog(owner, "New Project: " + type.getName(), step.getComponent(), b -> {
            if (!step.validate()) return false;
            step.updateDataModel();
            step._commit(true);
            String dir = ctx.getProjectFileDirectory();
            builder.setName(ctx.getProjectName());
            builder.setContentEntryPath(dir);
            builder.commit(new ProjectImpl(dir));
            open(dir);
            return true;
        }, "OK", "Cancel");
        step.disposeUIResources();
    }

    static void settings(JFrame owner) {
        JTabbedPane tabs = new JTabbedPane();
        for (Configurable c : PluginLoader.configurables) {
            tabs.addTab(c.getDisplayName(), c.createComponent());
            c.reset();
        }
        dialog(owner, "Settings", tabs, b -> {
            for (Configurable c : PluginLoader.configurables) {
                if (c.isModified()) c.apply();
            }
            return b.equals("OK");
        }, "OK", "Apply", "Cancel");
        PluginLoader.configurables.forEach(Configurable::disposeUIResources);
    }

    // Code › Inspect Code: every registered inspection's visitor over every element of every source file.
    static String inspect(Project project) {
        JavacPsi psi = JavacPsi.load(project);
        StringBuilder sb = new StringBuilder("<h3>Inspect Code</h3><table border=1>").append(row("File:line", "Problem", "Highlight", "Inspection"));
        int n = 0;
        for (PsiJavaFileImpl file : psi.getFiles()) {
            for (PluginLoader.Inspection in : PluginLoader.inspections) {
                ProblemsHolder holder = new ProblemsHolder(project, file, false);
                walk(file, in.tool().buildVisitor(holder, false));
                for (ProblemDescriptor p : holder.getResults()) {
                    String where = Path.of(project.getBasePath()).relativize(Path.of(file.getVirtualFile().getPath())) + ":" + JavacPsi.lineOf(p.getPsiElement());
                    sb.append(row(where, p.getDescriptionTemplate(), p.getHighlightType(), in.shortName() + " (" + in.level() + ")"));
                    IdeEventLog.add("inspection", where + " " + p.getHighlightType() + " " + p.getDescriptionTemplate());
                    n++;
                }
            }
        }
        return sb.append("</table><p>").append(n).append(" problems in ").append(psi.getFiles().size()).append(" files</p>").toString();
    }

    private static void walk(PsiElement e, PsiElementVisitor visitor) {
        e.accept(visitor);
        for (PsiElement child : e.getChildren()) walk(child, visitor);
    }

    // Code › Complete Members: all contributors run on the class's members; each item as the lookup list renders it.
    static String complete(Project project, String className) {
        PsiClass cls = JavacPsi.load(project).findClass(className);
        if (cls == null) return esc(className + " not found");
        List<CompletionResult> results = new ArrayList<>();
        CompletionService.getCompletionService().getVariantsFromContributors(new CompletionParameters(cls), null, new PlainPrefixMatcher(""), results::add);
        StringBuilder sb = new StringBuilder("<h3>" + esc(className) + "</h3><table border=1>")
            .append(row("Item", "Tail", "Type", "Strikeout", "Bold", "Colour", "Icon", "Lookup strings"));
        for (CompletionResult r : results) {
            LookupElementPresentation p = new LookupElementPresentation();
            r.getLookupElement().renderElement(p);
            Color c = p.getItemTextForeground();
            String colour = c == null ? "" : String.format("#%06x", c.getRGB() & 0xffffff);
            String item = esc(p.getItemText());
            if (p.isStrikeout()) item = "<s>" + item + "</s>";
            if (p.isItemTextBold()) item = "<b>" + item + "</b>";
            if (c != null) item = "<font color=" + colour + ">" + item + "</font>";
            sb.append(row(new Html(item), p.getTailText(), p.getTypeText(), p.isStrikeout(), p.isItemTextBold(), colour, p.getTypeIcon() != null,
                r.getLookupElement().getAllLookupStrings()));
        }
        IdeEventLog.add("completion", results.size() + " items for " + className);
        return sb.append("</table>").toString();
    }

    // Code › External Documentation: each registered provider's URLs for a class or its members of one name.
    static String documentation(Project project, String query) {
        String[] q = query.split("#", 2);
        PsiClass cls = JavacPsi.load(project).findClass(q[0]);
        if (cls == null) return esc(q[0] + " not found");
        List<PsiMember> elements = new ArrayList<>(List.of(cls));
        if (q.length > 1) {
            elements.clear();
            elements.addAll(Arrays.asList(cls.getMethods()));
            elements.addAll(Arrays.asList(cls.getFields()));
            elements.removeIf(e -> !e.getName().equals(q[1]));
        }
        StringBuilder sb = new StringBuilder("<h3>" + esc(query) + "</h3><table border=1>").append(row("Element", "Provider", "URLs"));
        for (PsiMember e : elements) {
            String name = e == cls ? q[0] : q[0] + "#" + e.getName()
                + (e instanceof PsiMethod m ? "(" + m.getParameterList().getParameters().length + " parameters)" : "");
            for (DocumentationProvider provider : PluginLoader.documentationProviders) {
                List<String> urls = provider.getUrlFor(e, e);
                IdeEventLog.add("documentation", name + " " + urls);
                sb.append(row(name, provider.getClass().getSimpleName(), urls));
            }
        }
        return sb.append("</table>").toString();
    }

    private record Html(String html) {
    }

    private static String row(Object... cells) {
        StringBuilder sb = new StringBuilder("<tr>");
        for (Object c : cells) sb.append("<td>").append(c instanceof Html h ? h.html() : c == null ? "" : esc(c.toString())).append("</td>");
        return sb.append("</tr>").toString();
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
