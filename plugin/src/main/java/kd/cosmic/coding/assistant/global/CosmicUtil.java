/*
 * Collects static helpers for Cosmic projects. Most of them read or write the properties file in
 * the project base directory, and each call re-reads the file from disk, so nothing is cached
 * here. Getters that catch IOException fall back to a built-in default. The rest build server
 * addresses from an IP and open files in the editor on the Swing thread.
 */
package kd.cosmic.coding.assistant.global;

import com.intellij.ide.plugins.IdeaPluginDescriptor;
import com.intellij.ide.plugins.PluginManagerCore;
import com.intellij.openapi.extensions.PluginId;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kd.cosmic.coding.assistant.util.thread.SwingThread;

public class CosmicUtil {

    public static String getPluginVersion() {
        IdeaPluginDescriptor plugin = PluginManagerCore.getPlugin(PluginId.getId(Const.PLUGIN_ID));
        return plugin.getVersion();
    }

    /**
     * The result is true only when the config file exists as a regular file, so a directory with
     * that name does not count.
     */
    public static boolean isCosmicProject(Project project) {
        if (project == null) {
            return false;
        }
        File file = new File(project.getBasePath() + "/" + Const.PROJECT_CONFIG_FILE);
        return file.exists() && file.isFile();
    }

    /**
     * A missing file surfaces as an IOException, because FileNotFoundException is one, and the
     * callers below rely on that to choose their defaults.
     */
    public static Properties loadConfigFile(Project project) throws IOException {
        String path = project.getBasePath() + "/" + Const.PROJECT_CONFIG_FILE;
        Properties ps = new Properties();
        try (InputStream is = new FileInputStream(path)) {
            ps.load(is);
        }
        return ps;
    }

    /**
     * The default is returned both when the file cannot be read and when the key is absent.
     */
    public static String getLocalContextURL(Project project) {
        String s = "http://localhost:8080/ierp";
        try {
            Properties properties = loadConfigFile(project);
            return properties.getProperty("domain.contextUrl", s);
        } catch (IOException e) {
            return s;
        }
    }

    /**
     * This is a read-modify-write that keeps the other keys. Properties does not keep comments, so
     * any comments in the original file are replaced by the header that storeConfigFile writes.
     */
    public static void setMCServerURL(Project project, String mcServerURL) throws IOException {
        Properties properties = loadConfigFile(project);
        properties.setProperty("MCServerURL", mcServerURL);
        storeConfigFile(project, properties);
    }

    public static String getMCServerURL(Project project) throws IOException {
        return loadConfigFile(project).getProperty("MCServerURL");
    }

    /**
     * Boolean.valueOf gives true only for "true" in any letter case, so any other value, such as
     * "yes", reads as false.
     */
    public static boolean isClearDownloadZipFiles(Project project) {
        try {
            return Boolean.valueOf(loadConfigFile(project).getProperty("clearDownloadZipFiles", "true"));
        } catch (IOException e) {
            return true;
        }
    }

    public static boolean isUseLocalZipFiles(Project project) {
        try {
            return Boolean.valueOf(loadConfigFile(project).getProperty("useLocalZipFiles", "false"));
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean isOverrideDownloadZipFiles(Project project) {
        try {
            return Boolean.valueOf(loadConfigFile(project).getProperty("overrideDownloadZipFiles", "true"));
        } catch (IOException e) {
            return true;
        }
    }

    public static boolean isShowDetailError(Project project) {
        try {
            return Boolean.valueOf(loadConfigFile(project).getProperty("showDetailError", "false"));
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The whole file is overwritten, with the server URL format hint written as the header
     * comment.
     */
    public static void storeConfigFile(Project project, Properties ps) throws IOException {
        String path = project.getBasePath() + "/" + Const.PROJECT_CONFIG_FILE;
        try (FileOutputStream fos = new FileOutputStream(path)) {
            ps.store(fos, Const.DEFAULT_MC_SERVER_TIP);
        }
    }

    /**
     * The file is opened later through SwingThread without taking focus, a path that is not a
     * regular file is skipped, and any failure while opening is swallowed.
     */
    public static void openFileInEditor(Project project, String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            SwingThread.invokeLaterOnWriteThread(() -> {
                try {
                    VirtualFile vf = LocalFileSystem.getInstance().findFileByIoFile(file);
                    FileEditorManager.getInstance(project).openFile(vf, false);
                } catch (Exception e) {
                    // ignore
                }
            });
        }
    }

    public static String getIP(String mcServerURL) {
        String ip = "请改为服务器IP地址";
        if (mcServerURL != null) {
            String address = mcServerURL.toLowerCase().replace('\\', '/');
            int p1 = address.indexOf("://");
            if (p1 != -1 && p1 < address.length() - 1) {
                address = address.substring(p1 + 3);
                int p2 = address.indexOf('/');
                if (p2 != -1) {
                    ip = address.substring(0, p2);
                }
                // The host comes before the colon, so cutting address at the colon's position in
                // ip gives the same prefix and drops the port.
                int p3 = ip.indexOf(':');
                if (p3 != -1) {
                    ip = address.substring(0, p3);
                }
            }
        }
        return ip;
    }

    public static String colorToCSS(Color color) {
        // The mask drops alpha; the six digits are zero-padded, so 0x0000ff becomes "#0000ff".
        return String.format("#%06x", color.getRGB() & 0x00ffffff);
    }

    public static String getTenantURLPattern(String ip) {
        return "http://" + ip + "/{tenantCode}";
    }

    public static String getTenantURL(String ip, String tenantNumber) {
        if (tenantNumber == null || tenantNumber.trim().length() == 0) {
            tenantNumber = "ierp";
        }
        return "http://" + ip + "/" + tenantNumber;
    }

    /**
     * For example, "/a/cosmic" gives "/a/cosmic-server".
     */
    public static String getLocalServerPath(String projectPath) {
        return projectPath + "-server";
    }

    /**
     * The port is fixed at 8090, the same port as the default server URL in Const.
     */
    public static String getMCURL(String ip) {
        return "http://" + ip + ":8090/mc";
    }

    public static String getAppStore(String ip) {
        return "http://" + ip + ":8090/appstore";
    }

}
