/*
 * Reads and writes the server-manager settings. Plain values go through StoreManager or StoreUtil.
 * The SSH password goes through the IDE PasswordSafe. getSSH fills in defaults so the login form
 * always gets all four keys, while getSwitchIP returns only the keys that were stored.
 * getCurrentTenantURL combines the stored switch settings with a ZooKeeper lookup and falls back
 * to a URL built from the IP and tenant number.
 */
package kd.cosmic.coding.assistant.servermanager.action;

import com.intellij.credentialStore.CredentialAttributes;
import com.intellij.ide.passwordSafe.PasswordSafe;
import com.intellij.openapi.project.Project;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.store.StoreManager;
import kd.cosmic.coding.assistant.store.StoreUtil;
import kd.cosmic.coding.assistant.util.zookeeper.ZKClient;

public class ServerManagerStore {

    /**
     * Package-private: only the login code in this package reads or writes the SSH keys directly.
     */
    static final String ssh_ip = "servermanager.ssh.ip";
    static final String ssh_port = "servermanager.ssh.port";
    static final String ssh_user = "servermanager.ssh.user";
    static final String ssh_password = "servermanager.ssh.password";

    public static final String switchip_clusterNumber = "servermanager.switchip.clusterNumber";
    public static final String switchip_tenantNumber = "servermanager.switchip.tenantNumber";
    public static final String switchip_dbUser = "servermanager.switchip.dbUser";
    public static final String switchip_dbType = "servermanager.switchip.dbType";
    public static final String switchip_dbPassword = "servermanager.switchip.dbPassword";
    public static final String switchip_dbPort = "servermanager.switchip.dbPort";
    public static final String switchip_dbMC = "servermanager.switchip.dbMC";
    public static final String switchip_zkAddress = "servermanager.switchip.zkAddress";
    public static final String switchip_zkItems = "servermanager.switchip.zkItems";

    public static final String updown_path = "servermanager.updown.path";
    public static final String updown_path_history = "servermanager.updown.path.history";

    public static Map<String, String> getSSH(Project project) {
        Map<String, String> ret = new HashMap<>(4);

        try(StoreManager sm = StoreManager.create()) {
            String ip = sm.getConfig(ssh_ip);
            // A missing or empty stored IP is derived from the project's MC server URL for Cosmic
            // projects, otherwise left empty.
            if(ip == null || ip.length() == 0) {
                if(CosmicUtil.isCosmicProject(project)) {
                    ip = CosmicUtil.getIP(CosmicUtil.getMCServerURL(project));
                } else {
                    ip = "";
                }
            }

            // The defaults "22" and "root" apply when the stored value is empty, not only when it
            // is missing.
            String port = sm.getConfigWithDefaultValueIfEmpty(ssh_port, "22");
            String user = sm.getConfigWithDefaultValueIfEmpty(ssh_user, "root");
            // The password comes from PasswordSafe under the key name, not from the config store.
            // A missing entry becomes an empty string.
            String password = getPassword(ssh_password);
            if(password == null) {
                password = "";
            }

            ret.put(ssh_ip, ip);
            ret.put(ssh_port, port);
            ret.put(ssh_user, user);
            ret.put(ssh_password, password);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return ret;
    }

    /**
     * Writes each given key. The password key is routed to PasswordSafe and all others to the
     * config store. Keys absent from the map keep their stored values.
     */
    public static void setSSH(Map<String, String> map) {
        try(StoreManager sm = StoreManager.create()) {
            for (String key : map.keySet()) {
                if(key.equals(ssh_password)) {
                    setPassword(key, map.get(key));
                } else {
                    sm.setConfig(key, map.get(key));
                }
            }
        }
    }

    /**
     * Looks the URL up in ZooKeeper on each call, with the fallback of doGetCurrentTenantURL.
     */
    public static String getCurrentTenantURL(String ip) {
        return doGetCurrentTenantURL(ip);
    }

    private static String doGetCurrentTenantURL(String ip) {
        Map<String, String> map = getSwitchIP();

        String clusterNumber = map.get(switchip_clusterNumber);
        String url = null;

        String zkAddress = map.get(switchip_zkAddress);
        // With no stored ZooKeeper address, the port 2181 is appended to the given IP. Example: ip
        // "myhost" gives "myhost:2181".
        if(zkAddress == null || zkAddress.length() == 0) {
            zkAddress = ip + ":2181";
        }

        try(ZKClient zkClient = new ZKClient(zkAddress)) {
            // The cluster number is joined in as is, so a missing one produces the segment "null"
            // in the path.
            String path = "/" + clusterNumber + "/config/common/prop/tenants.properties";
            String fullValue = zkClient.get(path);
            Properties ps = new Properties();
            ps.load(new StringReader(fullValue));
            url = ps.getProperty("domain.contextUrl");
        } catch(Exception e) {
        }

        // Also falls back when ZooKeeper returns a template URL that still contains the
        // "{tenantCode}" placeholder.
        if(url == null || url.trim().length() == 0 || url.contains("{tenantCode}")) {
            String tenantNumber = map.get(switchip_tenantNumber);
            url = CosmicUtil.getTenantURL(ip, tenantNumber);
        }

        return url;
    }

    /**
     * Unlike getSSH, stored nulls are left out, so callers must expect absent keys rather than
     * empty strings. Store errors are rethrown unchecked.
     */
    public static Map<String, String> getSwitchIP() {
        Map<String, String> ret = new HashMap<>(4);

        try(StoreManager sm = StoreManager.create()) {
            String clusterNumber = sm.getConfig(switchip_clusterNumber);
            String tenantNumber = sm.getConfig(switchip_tenantNumber);
            String dbUser = sm.getConfig(switchip_dbUser);
            String dbType = sm.getConfig(switchip_dbType);
            String dbPassword = sm.getConfig(switchip_dbPassword);
            String dbPort = sm.getConfig(switchip_dbPort);
            String dbMC = sm.getConfig(switchip_dbMC);
            String zkAddress = sm.getConfig(switchip_zkAddress);
            String zkItems = sm.getConfig(switchip_zkItems);

            if(clusterNumber != null) {
                ret.put(switchip_clusterNumber, clusterNumber);
            }

            if(tenantNumber != null) {
                ret.put(switchip_tenantNumber, tenantNumber);
            }

            if(dbUser != null) {
                ret.put(switchip_dbUser, dbUser);
            }

            if(dbType != null) {
                ret.put(switchip_dbType, dbType);
            }

            if(dbPassword != null) {
                ret.put(switchip_dbPassword, dbPassword);
            }

            if(dbPort != null) {
                ret.put(switchip_dbPort, dbPort);
            }

            if(dbMC != null) {
                ret.put(switchip_dbMC, dbMC);
            }

            if(zkAddress != null) {
                ret.put(switchip_zkAddress, zkAddress);
            }

            if(zkItems != null) {
                ret.put(switchip_zkItems, zkItems);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return ret;
    }

    /**
     * Every key goes to the config store as is. Unlike setSSH, no key is routed to PasswordSafe.
     */
    public static void setSwitchIP(Map<String, String> map) {
        try(StoreManager sm = StoreManager.create()) {
            for (String key : map.keySet()) {
                sm.setConfig(key, map.get(key));
            }
        }
    }

    private static void setPassword(String key, String password) {
        PasswordSafe.getInstance().setPassword(new CredentialAttributes(key), password);
    }

    private static String getPassword(String key) {
        return PasswordSafe.getInstance().getPassword(new CredentialAttributes(key));
    }

    /**
     * Uses StoreUtil's single-call helpers rather than an explicit StoreManager session.
     */
    public static void setUpDownPath(String path) {
        StoreUtil.setConfig(ServerManagerStore.updown_path, path);
    }

    public static String getUpDownPath() {
        return StoreUtil.getConfig(ServerManagerStore.updown_path);
    }

}
