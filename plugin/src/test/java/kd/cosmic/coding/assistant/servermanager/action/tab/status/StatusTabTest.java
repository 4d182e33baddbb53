package kd.cosmic.coding.assistant.servermanager.action.tab.status;

import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerActionTest;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerFrameContent;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerStore;
import kd.cosmic.stubs.servers.ZkServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StatusTabTest {

    @Test
    void startsAndStopsServicesShowsTheMachineAndBrowsesTheTenantFromZooKeeper() throws Exception {
        Path mcState = TestIde.sshFile("state/mc");
        // Both services are marked active before login, so the first poll shows 已启动.
        Files.writeString(mcState, "active\n");
        Files.writeString(TestIde.sshFile("state/mservice"), "active\n");
        try (ZkServer zk = new ZkServer("127.0.0.1", 0, ZkServer.seed())) {
            ServerManagerStore.setSwitchIP(Map.of(ServerManagerStore.switchip_zkAddress, "127.0.0.1:" + zk.getPort(),
                    ServerManagerStore.switchip_clusterNumber, "cosmic"));
            ServerManagerFrameContent c = ServerManagerActionTest.login("cosmic");
            try {
                StatusTab tab = ServerManagerActionTest.tab(c, StatusTab.class);
                Container services = TestIde.find(tab, ServicePanel.class).get(0);
                // The first row is MC and the second mservice.
                Container mc = (Container) services.getComponent(0), mservice = (Container) services.getComponent(1);
                TestIde.await(() -> status(mc).equals("已启动") && status(mservice).equals("已启动"), 10000);

                TestIde.edt(TestIde.button(mc, "停止")::doClick);
                // The stop finishes off the event thread, so both the label and the re-enabled
                // button are awaited.
                TestIde.await(() -> status(mc).equals("已停止") && TestIde.button(mc, "启动").isEnabled(), 10000);
                assertEquals("inactive", Files.readString(mcState).trim());
                TestIde.edt(TestIde.button(mc, "启动")::doClick);
                TestIde.await(() -> status(mc).equals("已启动") && TestIde.button(mc, "浏览").isEnabled(), 10000);
                assertEquals("active", Files.readString(mcState).trim());

                // the tenant's URL is domain.contextUrl of tenants.properties in ZooKeeper
                TestIde.edt(TestIde.button(mservice, "浏览")::doClick);
                TestIde.edt(TestIde.button(mc, "浏览")::doClick);
                List<String> log = TestIde.events(l -> l.startsWith("[browse] "));
                // Only the last two browse events, as earlier tests may have logged others.
                assertEquals(List.of("[browse] http://192.168.56.10:8080/ierp/", "[browse] http://127.0.0.1:8090/mc"), log.subList(log.size() - 2, log.size()));

                // substring(12) drops "PRETTY_NAME=" (12 characters), then the quotes. This
                // machine's file is read because the SSH host runs here.
                String os = Files.readAllLines(Path.of("/etc/os-release")).stream().filter(l -> l.startsWith("PRETTY_NAME="))
                        .findFirst().orElseThrow().substring(12).replace("\"", "");
                TestIde.await(() -> texts(tab).contains("操作系统:  " + os)
                        && texts(tab).stream().anyMatch(t -> t.matches("内存:  [\\d.]+/[1-9][\\d.]*G  \\d+%")), 10000);
            } finally {
                ServerManagerActionTest.close(c);
            }
        }
    }

    /**
     * The status label is the row's second component.
     */
    private static String status(Container row) {
        return ((JLabel) row.getComponent(1)).getText();
    }

    private static List<String> texts(Container c) {
        return TestIde.find(c, JLabel.class).stream().map(JLabel::getText).toList();
    }
}
