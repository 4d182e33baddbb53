// Stand-in for the platform server's SSH host (Apache MINA SSHD): password login; exec runs `sh -c <command>` on
// this machine with a stand-in systemctl first on PATH; SFTP is rooted at a folder holding the remote files.
package kd.cosmic.stubs.servers;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.UserAuthPasswordFactory;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.shell.InvertedShellWrapper;
import org.apache.sshd.server.shell.ProcessShell;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

public class SshHost implements AutoCloseable {
    private final SshServer sshd = SshServer.setUpDefaultServer();

    /**
     * dir: a fresh working folder; the seed (classpath /ssh) is copied into it: bin/systemctl, state/ (service
     * states), root/ (the SFTP root).
     */
    public SshHost(String host, int port, String user, String password, Path dir) throws Exception {
        URI uri = SshHost.class.getResource("/ssh").toURI();
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException ignored) {
            }
        }
        Path seed = Path.of(uri);
        try (Stream<Path> files = Files.walk(seed)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path t = dir.resolve(seed.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        Path bin = dir.resolve("bin").toAbsolutePath();
        bin.resolve("systemctl").toFile().setExecutable(true);
        String path = "PATH=" + bin + File.pathSeparator + System.getenv("PATH");
        sshd.setHost(host);
        sshd.setPort(port);
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(
                Path.of(System.getProperty("java.io.tmpdir"), "ssh-stub-hostkey.ser")));
        sshd.setUserAuthFactories(List.of(new UserAuthPasswordFactory()));
        sshd.setPasswordAuthenticator((u, p, s) -> u.equals(user) && p.equals(password));
        // Each command runs as the account of this process, whatever account logged in, unlike a
        // real SSH host, which runs it as the logged-in account.
        sshd.setCommandFactory((ch, cmd) -> new InvertedShellWrapper(new ProcessShell("env", path, "sh", "-c", cmd)));
        sshd.setSubsystemFactories(List.of(new SftpSubsystemFactory()));
        sshd.setFileSystemFactory(new VirtualFileSystemFactory(dir.resolve("root").toAbsolutePath()));
    }

    /** Started from Main when -Dssh.user and -Dssh.password are given; null (with a message) otherwise. */
    static SshHost startFromProperties(String host) throws Exception {
        String user = System.getProperty("ssh.user");
        String password = System.getProperty("ssh.password");
        if (user == null || password == null) {
            System.out.println("SSH host not started: pass -Dssh.user=<account> -Dssh.password=<password>");
            return null;
        }
        Path dir = Files.createTempDirectory("ssh-stub");
        SshHost ssh = new SshHost(host, Integer.getInteger("ssh.port", 2222), user, password, dir);
        ssh.start();
        System.out.println("SSH host on " + host + ":" + ssh.getPort() + ", account " + user + ", SFTP root "
                + dir.resolve("root") + ", service states in " + dir.resolve("state"));
        return ssh;
    }

    public void start() throws IOException {
        sshd.start();
    }

    public int getPort() {
        return sshd.getPort();
    }

    @Override
    public void close() {
        sshd.close(true).awaitUninterruptibly();
    }
}
