package kd.cosmic.coding.assistant.servermanager.action;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.cosmic.coding.assistant.TestIde;
import kd.cosmic.stubs.servers.ZkServer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class ServerManagerStoreTest {

    @Test
    void loginFallsBackToTheProjectsMcHostAndDefaults() {
        // A HashMap, since Map.of rejects null values; nulls clear every saved SSH setting.
        Map<String, String> none = new HashMap<>();
        for (String key : List.of(ServerManagerStore.ssh_ip, ServerManagerStore.ssh_port, ServerManagerStore.ssh_user, ServerManagerStore.ssh_password)) {
            none.put(key, null);
        }
        ServerManagerStore.setSSH(none);
        // With nothing saved and no MC URL: port 22, user root, empty host and password.
        assertEquals(Map.of(ServerManagerStore.ssh_ip, "", ServerManagerStore.ssh_port, "22", ServerManagerStore.ssh_user, "root",
                ServerManagerStore.ssh_password, ""), ServerManagerStore.getSSH(TestIde.open(null)));
        // The host comes from the project's MCServerURL.
        assertEquals("127.0.0.1", ServerManagerStore.getSSH(TestIde.open("http://127.0.0.1:1/appstore/dev_env")).get(ServerManagerStore.ssh_ip));
    }

    @Test
    void tenantUrlIsBuiltFromTheIpWhenZooKeeperHasNoneOrAPattern() throws Exception {
        Properties seed = new Properties();
        // A pattern with another IP, which must not be used as it stands.
        seed.setProperty("/cosmic/config/common/prop/tenants.properties", "domain.contextUrl=http://10.1.2.3/{tenantCode}\n");
        try (ZkServer zk = new ZkServer("127.0.0.1", 0, seed)) {
            // "cosmic" reads the seeded pattern and "none" finds no node. Both must give the URL
            // built from the IP passed in and tenant t1.
            for (String cluster : List.of("cosmic", "none")) {
                ServerManagerStore.setSwitchIP(Map.of(ServerManagerStore.switchip_zkAddress, "127.0.0.1:" + zk.getPort(),
                        ServerManagerStore.switchip_clusterNumber, cluster, ServerManagerStore.switchip_tenantNumber, "t1"));
                assertEquals("http://127.0.0.1/t1", ServerManagerStore.getCurrentTenantURL("127.0.0.1"), cluster);
            }
        }
    }
}
