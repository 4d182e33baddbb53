// Stand-in for the platform's ZooKeeper: the real ZooKeeper server from the zookeeper jar, with its data in a
// temp folder, seeded with the config nodes the plug-in reads (zk-seed.properties: node path = value).
package kd.cosmic.stubs.servers;

import org.apache.zookeeper.CreateMode;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooDefs;
import org.apache.zookeeper.ZooKeeper;
import org.apache.zookeeper.server.ServerCnxnFactory;
import org.apache.zookeeper.server.ZooKeeperServer;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.Properties;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ZkServer implements AutoCloseable {
    private final Path dir;
    private final ServerCnxnFactory factory;

    public ZkServer(String host, int port, Properties seed) throws Exception {
        dir = Files.createTempDirectory("zk-stub");
        factory = ServerCnxnFactory.createFactory(new InetSocketAddress(host, port), 60);
        factory.startup(new ZooKeeperServer(dir.toFile(), dir.toFile(), 2000));
        CountDownLatch connected = new CountDownLatch(1);
        try (ZooKeeper zk = new ZooKeeper(host + ":" + getPort(), 30000, e -> {
            if (e.getState() == Watcher.Event.KeeperState.SyncConnected) {
                connected.countDown();
            }
        })) {
            connected.await(30, TimeUnit.SECONDS);
            // sorted, so a parent comes before its children; missing parents are made empty
            for (String path : new TreeSet<>(seed.stringPropertyNames())) {
                for (int i = path.indexOf('/', 1); i > 0; i = path.indexOf('/', i + 1)) {
                    create(zk, path.substring(0, i), "");
                }
                create(zk, path, seed.getProperty(path));
            }
        }
    }

    private static void create(ZooKeeper zk, String path, String value) throws Exception {
        if (zk.exists(path, false) == null) {
            zk.create(path, value.getBytes(StandardCharsets.UTF_8), ZooDefs.Ids.OPEN_ACL_UNSAFE, CreateMode.PERSISTENT);
        }
    }

    /** The seed nodes shipped with the stand-in. */
    public static Properties seed() throws Exception {
        Properties ps = new Properties();
        try (InputStream is = ZkServer.class.getResourceAsStream("/zk-seed.properties")) {
            ps.load(is);
        }
        return ps;
    }

    public int getPort() {
        return factory.getLocalPort();
    }

    @Override
    public void close() throws Exception {
        factory.shutdown();
        try (var files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
