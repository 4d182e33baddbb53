package kd.cosmic.coding.assistant.util.ssh;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.jcraft.jsch.SftpException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * 远程主机操作。文件的读写与列目录走 SFTP；服务、/proc、/etc/os-release 与 df 走 exec。
 * nginx：依次在 /etc/nginx/conf.d、/etc/nginx/sites-enabled 下的文件和 /etc/nginx/nginx.conf 中找第一个含
 * /kingdee/nginx-appstatic 的文件，改其中的 autoindex 指令（没有则加在该路径所在行之后），再 systemctl reload nginx。
 * MC同步开发资源：setappenv.sh 中的 export mc_devsync_enabled=true 行。
 */
public class SshUtil {
    private static final String APPSTATIC = "/kingdee/nginx-appstatic";
    private static final String[] NGINX_CONF_DIRS = {"/etc/nginx/conf.d", "/etc/nginx/sites-enabled"};
    private static final String NGINX_CONF = "/etc/nginx/nginx.conf";
    private static final String MC_ENV_SCRIPT = "/kingdee/cosmic/mc/mservice/bin/setappenv.sh";
    private static final String DEV_SYNC_KEY = "mc_devsync_enabled";

    public static class OS {
        /**
         * Holds the PRETTY_NAME value, or "" when os-release has none.
         */
        private final String description;

        OS(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    public static String formatPath(String path) {
        // Always starts with '/' and never ends with one unless it is the root. For example,
        // "a\\b//c/" gives "/a/b/c" and " / " gives "/".
        String p = ("/" + path.trim().replace('\\', '/')).replaceAll("/{2,}", "/");
        return p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
    }

    public static boolean exists(SshClient ssh, String path) throws IOException {
        // Only a missing path gives false. Other SFTP errors are thrown.
        return stat(ssh.sftp(), formatPath(path)) != null;
    }

    /**
     * 上级目录行在前（根目录除外），其后为目录和文件，按名称排序
     */
    public static List<FileInfo> listFiles(SshClient ssh, String path) throws IOException {
        path = formatPath(path);
        ChannelSftp sftp = ssh.sftp();
        List<FileInfo> ret = new ArrayList<>();
        // A new formatter on each call, because SimpleDateFormat is not thread safe. Times are in
        // the JVM's local zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            for (ChannelSftp.LsEntry e : sftp.ls(path)) {
                String name = e.getFilename();
                // The SFTP listing's own . and .. entries are dropped; a parent row is added after
                // sorting instead.
                if (name.equals(".") || name.equals("..")) {
                    continue;
                }
                // At the root this avoids "//name".
                String full = (path.equals("/") ? "" : path) + "/" + name;
                SftpATTRS a = e.getAttrs();
                FileInfo fi = new FileInfo();
                fi.name = name;
                fi.linkPath = full;
                // Drops the file-type character, e.g. "drwxr-xr-x" becomes "rwxr-xr-x".
                fi.permission = a.getPermissionsString().substring(1);
                // SFTP mtime is in seconds.
                fi.lastModified = df.format(new Date(a.getMTime() * 1000L));
                if (a.isLink()) {
                    // stat follows the link, so the directory flag and size describe the target,
                    // and linkPath becomes the resolved real path. A broken link keeps its own
                    // attributes and path. Time and permission always stay the link's own.
                    SftpATTRS target = stat(sftp, full);
                    if (target != null) {
                        a = target;
                        fi.linkPath = sftp.realpath(full);
                    }
                }
                fi.isFile = !a.isDir();
                fi.size = fi.isFile ? formatSize(a.getSize()) : "";
                ret.add(fi);
            }
        } catch (SftpException e) {
            throw new IOException(e.getMessage(), e);
        }
        // false sorts before true, so directories come first, then case-sensitive name order.
        ret.sort(Comparator.comparing((FileInfo f) -> f.isFile).thenComparing(f -> f.name));
        if (!path.equals("/")) {
            FileInfo parent = new FileInfo();
            // The parent of "/a" is "", which formatPath turns into "/". The parent of "/a/b" is
            // "/a". This row has an empty name.
            parent.linkPath = formatPath(path.substring(0, path.lastIndexOf('/')));
            ret.add(0, parent);
        }
        return ret;
    }

    private static SftpATTRS stat(ChannelSftp sftp, String path) throws IOException {
        try {
            return sftp.stat(path);
        } catch (SftpException e) {
            // Only "no such file" means absent. Every other error is thrown.
            if (e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE) {
                return null;
            }
            throw new IOException(path + ": " + e.getMessage(), e);
        }
    }

    private static String formatSize(long n) {
        // Below 1024 the exact byte count is shown. Above, for example, 1536 gives "1.5K", 10240
        // gives "10K" and 5 GiB gives "5.0G".
        if (n < 1024) {
            return n + "B";
        }
        double v = n;
        int i = -1;
        // The unit stops at T, so larger sizes keep growing in T, e.g. "2048T".
        while (v >= 1024 && i < 3) {
            v /= 1024;
            i++;
        }
        // Values under 10 keep one decimal, larger values are rounded to whole numbers.
        return (v < 10 ? String.valueOf(Math.round(v * 10) / 10.0) : String.valueOf(Math.round(v))) + "KMGT".charAt(i);
    }

    /**
     * 端口是否在远程主机上处于监听状态（读 /proc/net/tcp 与 tcp6，状态 0A 为 LISTEN）
     */
    public static boolean isOpenPort(SshClient ssh, int port) throws IOException, SshExecuteException {
        // "|| true" keeps the exit status at 0 when one of the files is missing, e.g. without
        // IPv6, so exec does not throw.
        String out = ssh.exec("cat /proc/net/tcp /proc/net/tcp6 2>/dev/null || true");
        for (String line : out.split("\n")) {
            String[] f = line.trim().split("\\s+");
            // Columns are sl, local_address, rem_address, st. The port is 4 upper-case hex digits
            // at the end of local_address, e.g. 8080 is "1F90". The header line has "st" in f[3]
            // and never matches. Any local address counts.
            if (f.length > 3 && f[3].equals("0A") && f[1].endsWith(":" + String.format("%04X", port))) {
                return true;
            }
        }
        return false;
    }

    public static void startService(SshClient ssh, String name) throws IOException, SshExecuteException {
        ssh.exec("systemctl start " + name);
    }

    public static void stopService(SshClient ssh, String name) throws IOException, SshExecuteException {
        ssh.exec("systemctl stop " + name);
    }

    public static void restartService(SshClient ssh, String name) throws IOException, SshExecuteException {
        ssh.exec("systemctl restart " + name);
    }

    public static boolean isServiceActive(SshClient ssh, String name) throws IOException {
        try {
            // trim removes the trailing newline of the output.
            return ssh.exec("systemctl is-active " + name).trim().equals("active");
        } catch (SshExecuteException e) {
            return false; // is-active exits non-zero when the service is not running
        }
    }

    public static OS getOS(SshClient ssh) throws IOException, SshExecuteException {
        for (String line : ssh.exec("cat /etc/os-release").split("\n")) {
            if (line.startsWith("PRETTY_NAME=")) {
                // 12 is the length of "PRETTY_NAME=". The quotes around the value are removed.
                return new OS(line.substring(12).trim().replace("\"", ""));
            }
        }
        return new OS("");
    }

    public static boolean isVM(SshClient ssh) throws IOException, SshExecuteException {
        // The leading space matches "hypervisor" only where it begins a word, as in the flags
        // list.
        return ssh.exec("cat /proc/cpuinfo").contains(" hypervisor");
    }

    public static MachineInfo getMachineInfo(SshClient ssh) throws IOException, SshExecuteException {
        MachineInfo mi = new MachineInfo();
        for (String line : ssh.exec("cat /proc/cpuinfo").split("\n")) {
            // Each processor line is one logical CPU. The model name is taken from the first entry
            // only.
            if (line.startsWith("processor")) {
                mi.cpus++;
            } else if (line.startsWith("model name") && mi.cpuModelName.isEmpty()) {
                mi.cpuModelName = line.substring(line.indexOf(':') + 1).trim();
            }
        }
        // two samples of the first line of /proc/stat one second apart
        String[] stat = ssh.exec("head -n1 /proc/stat; sleep 1; head -n1 /proc/stat").split("\n");
        long[] a = cpuTimes(stat[0]), b = cpuTimes(stat[1]);
        // Usage is 100 × (1 − idle delta / total delta), e.g. total +400 and idle +300 give 25.0.
        // With no change in total, cpuUsage stays 0.0.
        if (b[0] > a[0]) {
            mi.cpuUsage = round1(100.0 * (1 - (double) (b[1] - a[1]) / (b[0] - a[0])));
        }
        long memTotal = 0, memAvailable = 0;
        for (String line : ssh.exec("cat /proc/meminfo").split("\n")) {
            String[] f = line.split("\\s+");
            // Values are in kB. A missing MemAvailable leaves 0, so used equals total.
            if (f[0].equals("MemTotal:")) {
                memTotal = Long.parseLong(f[1]);
            } else if (f[0].equals("MemAvailable:")) {
                memAvailable = Long.parseLong(f[1]);
            }
        }
        mi.memTotalGB = kbToGB(memTotal);
        mi.memUsedGB = kbToGB(memTotal - memAvailable);
        String[] df = ssh.exec("df -Pk /").split("\n")[1].trim().split("\\s+");
        mi.diskTotalGB = kbToGB(Long.parseLong(df[1]));
        mi.diskUsedGB = kbToGB(Long.parseLong(df[2]));
        return mi;
    }

    // {total, idle + iowait} from "cpu user nice system idle iowait irq softirq steal ..."
    private static long[] cpuTimes(String line) {
        // Sums fields 1 to 8 (user to steal), e.g. "cpu 10 0 5 80 5 0 0 0" gives total 100 and
        // idle 85. Fields after steal are not added.
        String[] f = line.trim().split("\\s+");
        long total = 0;
        for (int i = 1; i < Math.min(f.length, 9); i++) {
            total += Long.parseLong(f[i]);
        }
        return new long[]{total, Long.parseLong(f[4]) + (f.length > 5 ? Long.parseLong(f[5]) : 0)};
    }

    private static double kbToGB(long kb) {
        // 1048576 kB gives 1.0.
        return round1(kb / 1024.0 / 1024.0);
    }

    private static double round1(double v) {
        // One decimal place, e.g. 3.14159 gives 3.1.
        return Math.round(v * 10) / 10.0;
    }

    public static boolean isNginxAutoIndex(SshClient ssh) throws IOException {
        String conf = readFile(ssh, findNginxConf(ssh));
        // Any active "autoindex on;" line in the file counts. A commented line starts with '#'
        // after trim and never matches.
        return conf.lines().anyMatch(l -> l.trim().matches("autoindex\\s+on\\s*;.*"));
    }

    public static void setNginxAutoIndex(SshClient ssh, boolean on) throws IOException, SshExecuteException {
        String path = findNginxConf(ssh);
        String directive = "autoindex " + (on ? "on" : "off") + ";";
        StringBuilder sb = new StringBuilder();
        boolean found = false;
        // -1 keeps the trailing empty string, so a final newline survives. The extra '\n' appended
        // after the last piece is cut off below, e.g. "a\n" is rebuilt as "a\n".
        for (String line : readFile(ssh, path).split("\n", -1)) {
            if (line.trim().matches("autoindex\\s+(on|off)\\s*;.*")) {
                // Every matching line is rewritten, keeping its indentation and dropping whatever
                // followed the semicolon.
                line = line.substring(0, line.indexOf("autoindex")) + directive;
                found = true;
            }
            sb.append(line).append('\n');
        }
        String text = sb.substring(0, sb.length() - 1);
        if (!found) {
            // (?m) makes ^ and $ match per line. The directive goes on a new line after the first
            // line containing APPSTATIC, with the same indentation.
            text = text.replaceFirst("(?m)^([ \\t]*)(.*" + APPSTATIC + ".*)$", "$1$2\n$1" + directive);
        }
        writeFile(ssh, path, text);
        // The reload runs only after the write. If it fails, the file has already been changed.
        ssh.exec("systemctl reload nginx");
    }

    private static String findNginxConf(SshClient ssh) throws IOException {
        List<String> candidates = new ArrayList<>();
        for (String dir : NGINX_CONF_DIRS) {
            if (exists(ssh, dir)) {
                for (FileInfo fi : listFiles(ssh, dir)) {
                    if (fi.isFile) {
                        // For a symlinked entry linkPath is the target, so the later write goes to
                        // the real file.
                        candidates.add(fi.linkPath);
                    }
                }
            }
        }
        // nginx.conf is tried last, so a file in the include directories wins over it.
        candidates.add(NGINX_CONF);
        for (String path : candidates) {
            if (exists(ssh, path) && readFile(ssh, path).contains(APPSTATIC)) {
                return path;
            }
        }
        throw new IOException("未找到配置" + APPSTATIC + "的nginx配置文件");
    }

    public static boolean isMCDevSyncEnabled(SshClient ssh) throws IOException {
        // Only an exact trimmed line counts. Quotes or extra spaces around the value are not
        // recognised.
        return readFile(ssh, MC_ENV_SCRIPT).lines().anyMatch(l -> l.trim().equals("export " + DEV_SYNC_KEY + "=true"));
    }

    /**
     * 与 IPConfigUpdator 改 domain_contextUrl 的方式相同：含该变量的行整行替换，没有则追加
     */
    public static void setMCDevSyncEnabled(SshClient ssh) throws IOException {
        String line = "export " + DEV_SYNC_KEY + "=true";
        StringBuilder sb = new StringBuilder();
        boolean found = false;
        for (String l : readFile(ssh, MC_ENV_SCRIPT).lines().toList()) {
            // Every line containing the key is replaced whole, commented ones included. lines()
            // also turns CRLF endings into '\n', and the output always ends with a newline.
            if (l.contains(DEV_SYNC_KEY)) {
                l = line;
                found = true;
            }
            sb.append(l).append('\n');
        }
        if (!found) {
            sb.append(line).append('\n');
        }
        writeFile(ssh, MC_ENV_SCRIPT, sb.toString());
    }

    private static String readFile(SshClient ssh, String path) throws IOException {
        try (InputStream in = ssh.sftp().get(path)) {
            // The whole file is read into memory as UTF-8.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (SftpException e) {
            throw new IOException(path + ": " + e.getMessage(), e);
        }
    }

    private static void writeFile(SshClient ssh, String path, String text) throws IOException {
        try {
            // put replaces the whole remote file with text.
            ssh.sftp().put(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), path);
        } catch (SftpException e) {
            throw new IOException(path + ": " + e.getMessage(), e);
        }
    }
}
