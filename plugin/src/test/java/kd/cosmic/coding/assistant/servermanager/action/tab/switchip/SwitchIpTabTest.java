package kd.cosmic.coding.assistant.servermanager.action.tab.switchip;

import java.awt.Window;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerActionTest;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerFrameContent;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerStore;
import kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator.IPConfigUpdator;
import kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator.PasswordReset;
import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDB;
import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDBType;
import kd.cosmic.coding.assistant.util.ssh.SshClient;
import kd.cosmic.coding.assistant.util.zookeeper.ZKClient;
import kd.cosmic.stubs.servers.ZkServer;

import org.junit.jupiter.api.Test;

import static kd.cosmic.coding.assistant.servermanager.serverdb.ServerDBType.mysql;
import static kd.cosmic.coding.assistant.servermanager.serverdb.ServerDBType.postgresql;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the switch-IP steps against PostgreSQL through the tab, and against MySQL directly.
 */
class SwitchIpTabTest {
    /**
     * Ordered by fid, so lists of password rows compare in a fixed order.
     */
    private static final String ADMIN = "select fpassword from t_sec_user_u order by fid";
    /**
     * The password value both seeded account rows hold, so comparing against it shows which rows
     * were reset.
     */
    private static final String OLD = "stand-in-password-hash";

    @Test
    void getsClusterAndTenantSetsTheIpEverywhereAndResetsPasswords() throws Exception {
        // Reloads the seed rows, undoing IPs and passwords changed by earlier runs.
        reload(postgresql);
        try (ZkServer zk = new ZkServer("127.0.0.1", 0, ZkServer.seed())) {
            ServerManagerFrameContent c = ServerManagerActionTest.login("cosmic");
            try {
                SwitchIpTab tab = ServerManagerActionTest.tab(c, SwitchIpTab.class);
                // user, password, port, MC database, ZK address, cluster, tenant
                List<JTextField> f = TestIde.find(tab, JTextField.class);
                // The second text area is the log that run() waits on.
                JTextArea log = TestIde.find(tab, JTextArea.class).get(1);
                TestIde.edt(() -> {
                    // Clusters and tenants are fetched from this server; fields 5 and 6 are
                    // cleared so the fetch fills them.
                    f.get(4).setText("127.0.0.1:" + zk.getPort());
                    f.get(5).setText("");
                    f.get(6).setText("");
                    TestIde.button(tab, "获取集群与租户编码").doClick();
                });
                List<String> messages = ServerManagerActionTest.messages;
                assertTrue(messages.get(messages.size() - 1).startsWith("已获取集群编码与租户编码"), messages.toString());
                // empty fields: the first enabled cluster and its first tenant
                assertEquals(List.of("cosmic", "cosmic-dev"), List.of(f.get(5).getText(), f.get(6).getText()));

                // only accounts whose database is on the MC database's server (by its IP and port) are reset
                run(tab, log, "重置租户密码", "未发现可用的租户账套。");
                // the lists show for empty fields too
                TestIde.edt(() -> {
                    f.get(5).setText("");
                    f.get(6).setText("");
                });
                pick(f.get(5), "cosmic");
                pick(f.get(6), "cosmic-simple");
                // Before the IP is set, cosmic-simple's account is on another server, so it is
                // skipped and both passwords stay unchanged.
                run(tab, log, "重置租户密码", "租户cosmic-simple的账套与MC不在同一个库，忽略: 100001-示例账套");
                assertEquals(List.of(OLD, OLD), rows(postgresql, "cosmic_simple_sys", ADMIN));

                // After this, the same reset finds the account on the MC database's server.
                run(tab, log, "一键设置IP", "设置完毕！");
                assertEquals(List.of("http://127.0.0.1:8080/ierp/ 127.0.0.1:" + zk.getPort()),
                        rows(postgresql, "mc", "select furl, fzkurl from t_mc_environment"));
                // Every rewritten column, so that no old address is left in any of them.
                assertIpSet(rows(postgresql, "mc", "select fvalue from t_mc_selfconf union all select fvalue from t_mc_conf"
                        + " union all select fip from t_mc_dbconnection union all select fip from t_mc_machine union all select fdeployinfo"
                        + " from t_mc_redis union all select furl from t_mc_zookeeper union all select fvalue from t_mc_commonconf where fid=15"));
                try (ZKClient zc = new ZKClient("127.0.0.1:" + zk.getPort())) {
                    String prop = "/cosmic/config/common/prop/";
                    String tenants = zc.get(prop + "tenants.properties"), mq = zc.get(prop + "mq.properties");
                    assertTrue(tenants.contains("domain.contextUrl=http://127.0.0.1:8080/ierp/") && tenants.contains("domain.tenantCode=cosmic-simple"), tenants);
                    assertTrue(mq.contains("mq.server=127.0.0.1:5672") && mq.contains("mq.type=rabbitmq"), mq);
                    assertIpSet(List.of(zc.get(prop + "mc.tenant.cosmic-simple.data"), zc.get(prop + "redis.serversForCache"), zc.get(prop + "fileserver")));
                    assertEquals("http://127.0.0.1/{tenantCode}", zc.get("/mc/config/common/prop/domain.contextUrl"));
                }
                String env = Files.readString(TestIde.sshFile("root/kingdee/cosmic/mc/mservice/bin/setappenv.sh"));
                // The surrounding newlines make this match whole lines only.
                assertTrue(env.contains("\nexport domain_contextUrl=http://127.0.0.1:8090/mc\nexport mc_devsync_enabled="), env);

                run(tab, log, "重置租户密码", "<100001-示例账套>用户administrator，密码已重置为: 1234567");
                // Only the first row by fid (administrator) is reset; the second keeps its value.
                assertEquals(List.of(false, true), rows(postgresql, "cosmic_simple_sys", ADMIN).stream().map(OLD::equals).toList());
                run(tab, log, "重置MC密码", "MC用户admin，密码已重置为: Kdadmin001");
                assertEquals(List.of(false), rows(postgresql, "mc", "select fpassword from t_mc_user").stream().map(OLD::equals).toList());
            } finally {
                ServerManagerActionTest.close(c);
            }
        }
    }

    @Test
    void mysqlTakesTheSameStepsOnItsPort() throws Exception {
        reload(mysql);
        // Filled by hand, to run the updater and the reset without the tab.
        SwitchConfig sc = new SwitchConfig();
        sc.ip = "127.0.0.1";
        sc.dbType = mysql;
        sc.dbPort = mysql.getPort();
        sc.dbUser = "cosmic";
        sc.dbPWD = "Cosmic@2020";
        sc.dbMC = "mc";
        sc.clusterNumber = "cosmic";
        sc.tenantNumber = "cosmic-simple";
        // Items are split on commas and CRLF and trimmed, giving 4. The unknown item is logged as
        // absent and skipped.
        sc.zkItems = "domain.contextUrl,mq.server\r\n no.such.item,fileserver";
        List<String> log = new CopyOnWriteArrayList<>();
        try (ZkServer zk = new ZkServer("127.0.0.1", 0, ZkServer.seed());
             SshClient ssh = SshClient.connect("127.0.0.1", TestIde.sshPort(), "cosmic", "cosmic")) {
            sc.zkAddress = "127.0.0.1:" + zk.getPort();
            try (ServerDB d = new ServerDB("127.0.0.1", mysql.getPort(), "cosmic", "Cosmic@2020", "mc", mysql)) {
                // fileserver keeps only its common value, under an ordinary node
                d.update("delete from t_mc_conf where fentryid=?", new Object[]{104});
            }
            ServerManagerStore.setSwitchIP(Map.of(ServerManagerStore.switchip_zkAddress, sc.zkAddress));
            // try-with-resources closes the updater and the reset before the ZooKeeper and SSH
            // resources close.
            try (IPConfigUpdator u = new IPConfigUpdator(ssh, sc, log::add)) {
                u.updateAll();
            }
            try (PasswordReset r = new PasswordReset(sc, log::add)) {
                r.resetCosmic();
            }
            try (ZKClient zc = new ZKClient(sc.zkAddress)) {
                assertIpSet(List.of(zc.get("/cosmic/config/common/prop/fileserver")));
            }
        }
        // The count of 4 includes the unknown item.
        assertTrue(log.contains("正在更新配置项(4): [domain.contextUrl, mq.server, no.such.item, fileserver]") && log.contains("数据库中无此配置，忽略。"), log.toString());
        assertIpSet(rows(mysql, "mc", "select fvalue from t_mc_conf where fentryid=101 union all select fip from t_mc_dbconnection"));
        assertEquals(List.of(false, true), rows(mysql, "cosmic_simple_sys", ADMIN).stream().map(OLD::equals).toList());
    }

    @Test
    void replaceIpChangesTheFirstAddressOnly() {
        // Only the first IPv4 address is replaced; the one in the query string stays.
        assertEquals("http://10.0.0.9:8080/?next=192.168.1.2", IPConfigUpdator.replaceIP("http://192.168.56.10:8080/?next=192.168.1.2", "10.0.0.9"));
        // A host name is not an IP address and is left unchanged.
        assertEquals("localhost:2181", IPConfigUpdator.replaceIP("localhost:2181", "10.0.0.9"));
        // A null value stays null.
        assertNull(IPConfigUpdator.replaceIP(null, "10.0.0.9"));
    }

    private static void run(SwitchIpTab tab, JTextArea log, String button, String expect) throws Exception {
        TestIde.edt(TestIde.button(tab, button)::doClick);
        // Waits for the text and for the button to be enabled again, so the next click does not
        // land while the task runs.
        TestIde.await(() -> log.getText().contains(expect) && TestIde.button(tab, button).isEnabled(), 30000);
    }

    /** Clicks the field and chooses the value in the list that shows, in one turn of the event thread (the popup closes when it loses focus). */
    private static void pick(JTextField field, String value) throws Exception {
        TestIde.edt(() -> {
            field.dispatchEvent(new MouseEvent(field, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
            // The list of the first showing dialog, which is the popup the click opened.
            JList<?> list = Stream.of(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing())
                    .flatMap(w -> TestIde.find(w, JList.class).stream()).findFirst().orElseThrow();
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Entries read "<code> <name>". The trailing space stops "cosmic" from matching
                // "cosmic-dev" or "cosmic-simple".
                if (String.valueOf(list.getModel().getElementAt(i)).startsWith(value + " ")) {
                    list.setSelectedIndex(i);
                }
            }
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
        // Checked after the event-thread task, once the list click has filled the field.
        assertEquals(value, field.getText());
    }

    private static void assertIpSet(List<String> values) {
        assertTrue(values.stream().allMatch(v -> v.contains("127.0.0.1") && !v.contains("192.168.")), values.toString());
    }

    /** The stand-in's rows again (stubs/servers/src/main/sql) in the MC and account databases of one engine. */
    private static void reload(ServerDBType type) throws Exception {
        for (String db : List.of("mc", "cosmic_simple_sys")) {
            // MySQL needs allowMultiQueries to run the whole script in one execute. The engines
            // listen on their default ports, 3306 and 5432.
            String url = type == mysql ? "jdbc:mysql://127.0.0.1:3306/" + db + "?allowMultiQueries=true" : "jdbc:postgresql://127.0.0.1:5432/" + db;
            try (Connection con = DriverManager.getConnection(url, "cosmic", "Cosmic@2020")) {
                // The "mc" database takes mc.sql; the account database takes sys.sql.
                con.createStatement().execute(Files.readString(Path.of("../stubs/servers/src/main/sql", db.equals("mc") ? "mc.sql" : "sys.sql")));
            }
        }
    }

    /** Each row's columns joined with a space. */
    private static List<String> rows(ServerDBType type, String db, String sql) throws Exception {
        try (ServerDB d = new ServerDB("127.0.0.1", type.getPort(), "cosmic", "Cosmic@2020", db, type)) {
            return d.query(sql, null, rs -> {
                List<String> rows = new ArrayList<>();
                while (rs.next()) {
                    List<String> row = new ArrayList<>();
                    // JDBC columns are numbered from 1.
                    for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                        row.add(rs.getString(i));
                    }
                    // A NULL column is joined as the text "null".
                    rows.add(String.join(" ", row));
                }
                return rows;
            });
        }
    }
}
