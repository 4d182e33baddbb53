// Starts the stand-ins of the remote services on loopback, each on its own port, and prints what each serves.
// Ports: -Dmc.port (8090), -Dzk.port (2181); -Dmc.root: the served folder (default: target/mc beside the classes).
// SSH host: -Dssh.user and -Dssh.password (not started without them), -Dssh.port (2222).
// Portal: -Dportal.port (443; the plug-in's URLs name no port), key pair and trust store in target/portal.
package kd.cosmic.stubs.servers;

import java.nio.file.Path;
import java.util.Properties;
import java.util.TreeSet;

public class Main {
    public static void main(String[] args) throws Exception {
        String host = "127.0.0.1";
        Path target = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        Path root = Path.of(System.getProperty("mc.root", target.resolve("mc").toString()));
        McFileServer mc = new McFileServer(host, Integer.getInteger("mc.port", 8090), root);
        String url = "http://localhost:" + mc.getPort() + "/appstore/";
        System.out.println("MC dev-env file service on " + host + ":" + mc.getPort() + ", serving " + root
                + "\n  MC URL (update.json): " + url + "dev_env\n  MC URL (update.md5):  " + url + "dev_env_md5");

        Properties seed = ZkServer.seed();
        ZkServer zk = new ZkServer(host, Integer.getInteger("zk.port", 2181), seed);
        System.out.println("ZooKeeper on " + host + ":" + zk.getPort() + ", nodes:");
        for (String path : new TreeSet<>(seed.stringPropertyNames())) {
            System.out.println("  " + path);
        }

        // SSH host of the platform server and the developer portal: started here.
        SshHost ssh = SshHost.startFromProperties(host);
        Path portalDir = target.resolve("portal");
        PortalServer portal = new PortalServer(host, Integer.getInteger("portal.port", 443), PortalServer.data(), portalDir.resolve("portal.p12"));
        System.out.println("Developer portal, community, SDK docs (HTTPS) on " + host + ":" + portal.getPort()
                + " for devportal.example, community.example, dev.vendor.example\n  plug-in JVM: -Djdk.net.hosts.file=" + portalDir.resolve("hosts")
                + " -Djavax.net.ssl.trustStore=" + portalDir.resolve("truststore.p12") + " -Djavax.net.ssl.trustStorePassword=" + PortalServer.PASSWORD);

        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            mc.close();
            portal.close();
            if (ssh != null) {
                ssh.close();
            }
            try {
                zk.close();
            } catch (Exception ignored) {
            }
        }));
        System.out.println("Running; Ctrl+C stops.");
    }
}
