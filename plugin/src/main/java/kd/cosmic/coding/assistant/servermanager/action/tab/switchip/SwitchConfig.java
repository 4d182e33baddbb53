/*
 * Holds the inputs for moving a server to a new IP. These are the target IP and zk address,
 * cluster and tenant numbers with defaults, database connection settings, and the config item
 * numbers to rewrite.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.switchip;

import kd.cosmic.coding.assistant.global.Const;
import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDBType;

public class SwitchConfig {


    /** 新IP   */
    public String ip;

    /** 新的zk连接地址   */
    public String zkAddress;

    public String clusterNumber = Const.DEFAULT_CLUSTER_NUMBER;

    public String tenantNumber = Const.DEFAULT_TENANT_NUMBER;

    public ServerDBType dbType;
    public int dbPort;
    public String dbUser;
    public String dbPWD;
    public String dbMC;

    public String zkItems;
}
