package kd.cosmic.coding.assistant;

import com.alibaba.fastjson2.JSONObject;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.ide.util.projectWizard.JavaModuleBuilder;
import com.intellij.ide.IdeView;
import com.intellij.ide.ui.newItemPopup.NewItemSimplePopupPanel;
import com.intellij.idea.PluginLoader;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.LangDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.application.IdeEventLog;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.impl.file.PsiDirectoryImpl;
import com.intellij.psi.impl.javac.JavacPsi;
import com.intellij.psi.impl.source.PsiJavaFileImpl;
import com.intellij.ui.content.Content;
import com.intellij.ui.content.impl.ContentManagerImpl;
import com.intellij.util.xmlb.XmlSerializerUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.Window;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import kd.cosmic.coding.assistant.documentation.SdkApiDocumentationProvider;
import kd.cosmic.coding.assistant.inspection.NonSdkApiErrorInspection;
import kd.cosmic.coding.assistant.inspection.NonSdkApiWarnInspection;
import kd.cosmic.coding.assistant.setting.AppSettingsState;
import kd.cosmic.coding.assistant.util.sdk.AnnotationUtil;
import kd.cosmic.stubs.servers.McFileServer;
import kd.cosmic.stubs.servers.PortalServer;
import kd.cosmic.stubs.servers.SshHost;

/**
 * The plug-in as the stand-in IDE loads it (plugin.xml), with the stand-in MC file service in-process.
 */
public final class TestIde {
    /**
     * Created on the first mcUrl call, on a system-chosen port, and shared by all later calls in
     * the JVM.
     */
    private static McFileServer mc;

    static {
        // Fills the action, tool-window and inspection registries once per JVM; the helpers below
        // read them.
        PluginLoader.load();
    }

    /**
     * Returns the first registered action of the type, in registry order; throws
     * NoSuchElementException if none matches.
     */
    public static <T> T action(Class<T> type) {
        return PluginLoader.actions.values().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    public static Presentation update(AnAction action, Project project) {
        AnActionEvent e = event(project);
        action.update(e);
        return e.getPresentation();
    }

    public static AnActionEvent event(Project project) {
        // The data context answers only PROJECT; every other key gets null.
        return new AnActionEvent(new Presentation(), id -> CommonDataKeys.PROJECT.getName().equals(id) ? project : null);
    }

    /** A new folder opened as a project; with a cosmic.properties naming mcServerURL unless it is null. */
    public static Project open(String mcServerURL) {
        try {
            Path dir = Files.createTempDirectory(Path.of(System.getProperty("java.io.tmpdir")), "project");
            if (mcServerURL != null) {
                Files.writeString(dir.resolve("cosmic.properties"), "MCServerURL=" + mcServerURL + "\n");
            }
            return ProjectManager.getInstance().loadAndOpen(dir.toString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** URL of the stand-in MC file service for a path such as appstore/dev_env. */
    public static synchronized String mcUrl(String path) {
        try {
            if (mc == null) {
                // Port 0 lets the system pick a free port. The method is synchronized so
                // concurrent callers start only one server.
                mc = new McFileServer("127.0.0.1", 0, Path.of(System.getProperty("mc.root")));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return "http://127.0.0.1:" + mc.getPort() + "/" + path;
    }

    /** A copy of the stand-in MC file service's folder, for a server whose content changes. */
    public static Path copyOfMc() throws IOException {
        Path from = Path.of(System.getProperty("mc.root")), to = Files.createTempDirectory("mc");
        try (Stream<Path> files = Files.walk(from)) {
            // Only regular files are copied, with their folders made as needed, so empty folders
            // are not carried over.
            for (Path f : (Iterable<Path>) files::iterator) {
                if (Files.isRegularFile(f)) {
                    Files.createDirectories(to.resolve(from.relativize(f)).getParent());
                    Files.copy(f, to.resolve(from.relativize(f)));
                }
            }
        }
        return to;
    }

    public static List<String> events(Predicate<String> filter) {
        return IdeEventLog.getLines().stream().filter(filter).collect(Collectors.toList());
    }

    /** Waits until a line of the event log matches, or fails after the timeout. */
    public static String awaitEvent(Predicate<String> filter, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            List<String> found = events(filter);
            if (!found.isEmpty()) {
                // Lines logged before the call count too, and the newest match is returned.
                return found.get(found.size() - 1);
            }
            Thread.sleep(50);
        }
        // The whole log goes into the failure message.
        throw new AssertionError("no event matched within " + timeoutMs + " ms: " + IdeEventLog.getLines());
    }

    /** The portal stand-in on 127.0.0.1:443 (the plug-in's URLs name no port) with this data; close it after. */
    public static PortalServer portal(JSONObject data) throws Exception {
        // The key store is read from beside the trust store named by javax.net.ssl.trustStore, so
        // that property must be set.
        return new PortalServer("127.0.0.1", 443, data, Path.of(System.getProperty("javax.net.ssl.trustStore")).resolveSibling("portal.p12"));
    }

    /** The tabs of the plug-in's tool window as the IDE builds it for a project. */
    public static Content[] toolWindow(Project project) {
        ContentManagerImpl cm = new ContentManagerImpl(false, project);
        // Only the first registered tool window is built. Its tabs land in cm, which is handed in
        // as its content manager.
        PluginLoader.toolWindows.get(0).factory().createToolWindowContent(project, () -> cm);
        return cm.getContents();
    }

    /** The components of a type under a container, in tree order. */
    public static <T> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            // A matching container is listed before its matching descendants.
            if (child instanceof Container sub) {
                found.addAll(find(sub, type));
            }
        }
        return found;
    }

    /** Runs on the Swing thread and waits for it. */
    public static void edt(Runnable r) throws Exception {
        // Must not be called on the Swing thread itself, because invokeAndWait throws an Error
        // there.
        EventQueue.invokeAndWait(r);
    }

    /** Types the text into the field and releases Enter, on the Swing thread. */
    public static void enter(JTextField field, String text) throws Exception {
        edt(() -> {
            field.setText(text);
            // to the field's own listeners: the focus manager would send a dispatched key to the focus owner
            KeyEvent e = new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n');
            for (KeyListener l : field.getKeyListeners()) {
                l.keyReleased(e);
            }
        });
    }

    /** Waits until the condition, checked on the Swing thread, holds, or fails after the timeout. */
    public static void await(BooleanSupplier condition, long timeoutMs) throws Exception {
        // An array, so the lambda run on the Swing thread can hand its result back.
        boolean[] ok = {false};
        // With a timeoutMs of zero or less, the condition is never checked and the call fails at
        // once.
        for (long end = System.currentTimeMillis() + timeoutMs; System.currentTimeMillis() < end; Thread.sleep(50)) {
            edt(() -> ok[0] = condition.getAsBoolean());
            if (ok[0]) {
                return;
            }
        }
        throw new AssertionError("condition not met within " + timeoutMs + " ms");
    }

    /** Once a dialog whose title starts with title shows, hands it to then on the Swing thread (tests drive modal dialogs so). */
    public static void onDialog(String title, Consumer<JDialog> then) {
        // A separate thread polls because the caller is usually blocked showing the modal dialog.
        new Thread(() -> {
            // 400 polls 50 ms apart take about 20 seconds. If no dialog shows in that time, the
            // thread ends and then never runs.
            for (int i = 0; i < 400; i++) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog d && d.isShowing() && d.getTitle().startsWith(title)) {
                        SwingUtilities.invokeLater(() -> then.accept(d));
                        return;
                    }
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    // An interrupt also ends the polling without calling then.
                    return;
                }
            }
        }).start();
    }

    /** A platform project whose environment came from the MC stand-in (cosmic-lib: the sample SDK jars), with a Java
     *  module whose src holds the given sources (path under src, text, path, text, ...). */
    public static Project sdkProject(String... sources) throws Exception {
        Project p = open(mcUrl("appstore/dev_env"));
        // Waits up to 60 seconds for this project's environment-update line in the event log.
        awaitEvent(l -> l.endsWith(" " + p.getName() + "环境更新完毕"), 60000);
        // Sources come in path/text pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the last path.
        for (int i = 0; i < sources.length; i += 2) {
            Path f = Path.of(p.getBasePath(), "src", sources[i]);
            Files.createDirectories(f.getParent());
            Files.writeString(f, sources[i + 1]);
        }
        JavaModuleBuilder b = new JavaModuleBuilder();
        b.setName(p.getName());
        b.setContentEntryPath(p.getBasePath());
        b.commit(p);
        return p;
    }

    /** Code › Inspect Code: the registered inspections over the project's sources, as sorted "File:line TYPE message". */
    public static List<String> inspect(Project project) {
        List<String> found = new ArrayList<>();
        for (PsiJavaFileImpl file : JavacPsi.load(project).getFiles()) {
            for (PluginLoader.Inspection in : PluginLoader.inspections) {
                // A fresh holder is used for each file and inspection, so every result is counted
                // once.
                ProblemsHolder holder = new ProblemsHolder(project, file, false);
                walk(file, in.tool().buildVisitor(holder, false));
                holder.getResults().forEach(r -> found.add(file.getName() + ":" + JavacPsi.lineOf(r.getPsiElement()) + " "
                        + r.getHighlightType() + " " + r.getDescriptionTemplate()));
            }
        }
        // Plain string order, so "A.java:10" sorts before "A.java:9".
        found.sort(null);
        return found;
    }

    private static void walk(PsiElement e, PsiElementVisitor visitor) {
        // Pre-order: an element is visited before its children, whatever the visitor does itself.
        e.accept(visitor);
        for (PsiElement child : e.getChildren()) {
            walk(child, visitor);
        }
    }

    /** The plug-in's default settings again, handed on as Apply hands them on. */
    public static void resetSettings() {
        AppSettingsState s = AppSettingsState.getInstance();
        // Defaults are copied into the live instance, so everything holding that same object sees
        // them.
        XmlSerializerUtil.copyBean(new AppSettingsState(), s);
        AnnotationUtil.updateSdkPackagePrefixes(s.protectedSdkClassPackagePrefixes);
        // The cached switches are dropped so the inspections and the docs read the reset values.
        NonSdkApiErrorInspection.clearEnabledCache();
        NonSdkApiWarnInspection.clearEnabledCache();
        SdkApiDocumentationProvider.clearSdkTipEnabled();
    }

    /** The stand-in doc site on a free port, the settings' doc prefix pointing at it. */
    public static PortalServer docSite() throws Exception {
        // Port 0 picks a free port; the key store is read from beside the file named by
        // jdk.net.hosts.file.
        PortalServer site = new PortalServer("127.0.0.1", 0, PortalServer.data(),
                Path.of(System.getProperty("jdk.net.hosts.file")).resolveSibling("portal.p12"));
        AppSettingsState.getInstance().sdkDocApiUrlPrefix = "https://dev.vendor.example:" + site.getPort() + "/sdk/{version}/";
        return site;
    }

    private static SshHost ssh;
    private static Path sshDir;

    /** The port of the SSH host stand-in, started in-process once (account cosmic / cosmic). */
    public static synchronized int sshPort() throws Exception {
        // Started once and shared; synchronized so concurrent tests start a single host.
        if (ssh == null) {
            sshDir = Files.createTempDirectory("ssh");
            ssh = new SshHost("127.0.0.1", 0, "cosmic", "cosmic", sshDir);
            ssh.start();
        }
        return ssh.getPort();
    }

    /** A file of the SSH host stand-in: root/... its SFTP root, state/<service> a service state. */
    public static Path sshFile(String path) throws Exception {
        // Makes sure the host and its folder exist, since sshDir is null before the first start.
        sshPort();
        return sshDir.resolve(path);
    }

    public static JButton button(Container c, String text) {
        // Returns the first button whose text matches exactly; throws NoSuchElementException if
        // none does.
        return find(c, JButton.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
    }

    /** A key pressed and released on the component as the focus manager hands it on: listeners, then key bindings. */
    public static void key(JComponent c, int code, char ch) throws Exception {
        edt(() -> {
            KeyEvent e = new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, ch);
            for (KeyListener l : c.getKeyListeners()) {
                l.keyPressed(e);
            }
            // Only the press goes through key bindings; the release reaches the listeners only.
            SwingUtilities.processKeyBindings(e);
            e = new KeyEvent(c, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, ch);
            for (KeyListener l : c.getKeyListeners()) {
                l.keyReleased(e);
            }
        });
    }

    /** A project with a Java module whose source root is src/main/java, holding the package folder kd/cosmic/demo. */
    public static Project javaProject() throws Exception {
        Project p = open(null);
        String src = p.getBasePath() + "/src/main/java";
        Files.createDirectories(Path.of(src, "kd/cosmic/demo"));
        JavaModuleBuilder b = new JavaModuleBuilder();
        b.setName(p.getName());
        b.setContentEntryPath(p.getBasePath());
        // An empty package prefix, so kd/cosmic/demo under src maps to package kd.cosmic.demo.
        b.addSourcePath(new Pair<>(src, ""));
        b.commit(p);
        return p;
    }

    /** The event of a New action: the project and the IDE view whose chosen directory is dir. */
    public static AnActionEvent event(Project project, Path dir) {
        PsiDirectory d = new PsiDirectoryImpl(project, LocalFileSystem.getInstance().findFileByNioFile(dir));
        IdeView view = new IdeView() {
            public PsiDirectory[] getDirectories() {
                return new PsiDirectory[] {d};
            }

            public PsiDirectory getOrChooseDirectory() {
                return d;
            }
        };
        // Answers IDE_VIEW and PROJECT only; every other key gets null.
        return new AnActionEvent(new Presentation(), id -> LangDataKeys.IDE_VIEW.getName().equals(id) ? view
                : CommonDataKeys.PROJECT.getName().equals(id) ? project : null);
    }

    /** Types the name into the showing New-item popup and presses Enter; the popup's panel. */
    public static NewItemSimplePopupPanel newItem(String name) throws Exception {
        // Takes the first showing window that holds a New-item panel; throws if no such popup is
        // showing.
        NewItemSimplePopupPanel panel = Stream.of(Window.getWindows()).filter(Window::isShowing)
                .flatMap(w -> find(w, NewItemSimplePopupPanel.class).stream()).findFirst().orElseThrow();
        edt(() -> panel.getTextField().setText(name));
        // Enter goes through key, so both the field's listeners and its key bindings see it.
        key(panel.getTextField(), KeyEvent.VK_ENTER, '\n');
        return panel;
    }
}
