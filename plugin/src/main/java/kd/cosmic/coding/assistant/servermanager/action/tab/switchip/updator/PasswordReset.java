package kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.cosmic.coding.assistant.servermanager.action.tab.switchip.SwitchConfig;
import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDB;
import kd.cosmic.coding.assistant.stat.RuntimeStat;
import kd.cosmic.coding.assistant.util.callback.Callback;

/**
 * <pre>
 * 重置密码    MC用户admin，租户账套用户administrator
 * </pre>
 */
public class PasswordReset implements AutoCloseable{

    private Callback<String> appendLog;

    private SwitchConfig sc;

    private ServerDB serverDb;

    /**
     * Opens the MC database connection at construction time; close() releases it, so use this
     * class in try-with-resources.
     */
    public PasswordReset(SwitchConfig sc, Callback<String> appendLog) throws SQLException {
        this.appendLog = appendLog;

        this.sc = sc;
        this.serverDb = new ServerDB(sc.ip, sc.dbPort, sc.dbUser, sc.dbPWD, sc.dbMC, sc.dbType);
    }

    /**
     * Overwrites the stored password of MC user admin. If no such row exists, nothing is updated,
     * but the message is still logged and the stat still counted.
     */
    public void resetMC() throws SQLException {
        String sql = "update t_mc_user set fpassword=? where fnumber=?";

        serverDb.update(sql, new Object[] {"c59808036c42f02f18dd5e55d237131e86d206b8807a90b64b88f1e2ac87345040fc65195693ea15465a33c9c8af082945a54f582c2904ea5a9511dd18e7ac2cb2fc3ef0e9c3192465fb0add2c5b0b89", "admin"});

        appendLog.callback("MC用户admin，密码已重置为: Kdadmin001");

        RuntimeStat.onResetMCPassword();
    }

    /**
     * Resets administrator only in tenant accounts whose database sits on the same server as MC.
     * Logs and returns early when nothing qualifies.
     */
    public void resetCosmic() throws SQLException {

        //1. 查询租户对应的可用账套
        String sql = "select C.FNumber,D.Fname,E.fdbsource,E.fdbinstance from t_mc_environment A inner join t_mc_tenants B on B.fclusterid=A.fid inner join t_mc_datacenter C on C.ftenantid =B.fid inner join t_mc_datacenter_L D on D.fid =C.fid inner join t_mc_dbsource E on E.fdatacenterid =C.fid" +
            " where A.fnumber=? and B.fnumber=? and C.fenable=? and C.fdbreadonly=? and D.FLocaleID =? and E.fdbid =? and E.freadonly=?";

        List<String[]> list = new ArrayList<>();
        // Values follow the placeholder order: cluster, tenant, enabled "1", not read-only "0",
        // locale zh_CN, db id "sys", source not read-only "0".
        serverDb.query(sql, new Object[] {sc.clusterNumber, sc.tenantNumber, "1", "0", "zh_CN", "sys", "0"}, rs -> {

            while (rs.next()) {
                list.add(new String[] {rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4)});
            }

            return null;
        });

        if (list.isEmpty()) {
            // 未发现可用的租户账套。
            appendLog.callback("未发现可用的租户账套。");

            return;
        }

        // Keyed by database instance, so two accounts on one instance are reset once, under the
        // last account name seen. A TreeMap makes the reset order sorted by instance.
        Map<String, String> sysMap = new TreeMap<>(); // 可重置密码的数据库
        for (String[] ps : list) {
            String dbInstance = ps[3];

            // A null or non-numeric fdbsource throws NumberFormatException and aborts the whole
            // reset before any password changes.
            long dbsource = Long.parseLong(ps[2]);

				/* 判断账套是否与MC同库，同库才进行重置密码
				   *   原理：判断账套连接表（t_mc_dbconnection）中的数据库连接的IP和端口是否与当前IP和端口相同，若一致则为同库
				   * 因此要求用户必须要先执行“一键设置ip”
				   * */
            sql = "select count(1) from t_mc_dbconnection where fid=? and fip=? and fport=?";

            // count(1) always yields exactly one row, so a single next() is enough. The match
            // depends on t_mc_dbconnection already holding the current IP and port.
            int c = serverDb.query(sql, new Object[] {dbsource, sc.ip, sc.dbPort}, rs -> {

                rs.next();

                return rs.getInt(1);
            });

            String account = ps[0] + "-" + ps[1];

            if (c == 0) {
                appendLog.callback("租户" + sc.tenantNumber + "的账套与MC不在同一个库，忽略: " + account + "(若确定在同一个库，请先执行\"一键设置IP\"。)");

                continue;
            }

            appendLog.callback("租户" + sc.tenantNumber + "可用账套: <" + account + ">");

            // 保存所有可重置密码的租户账套信息[数据库实例：账套名称]，用于后续重置密码
            sysMap.put(dbInstance, account);
        }


        if (sysMap.isEmpty()) {
            appendLog.callback("无可重置的租户账套(与MC同库)");

            return;
        }

        // 遍历所有可重置密码的数据库，然后重置密码
        for (String dbInstance: sysMap.keySet()) {
            // Each instance gets its own connection, closed after its update. An SQLException
            // stops the remaining instances and skips the stat below.
            try (ServerDB db = new ServerDB(sc.ip, sc.dbPort, sc.dbUser, sc.dbPWD,
                    dbInstance, sc.dbType)) {

                sql = "update t_sec_user_u set ferrcount=?, fisregisted =?, fisactived =?,fislocked=?, " +
                        "fisforbidden =?, fpswhisstr=?, fpassword =?, FPSWSTRATEGYID=? where fusername =?";

                String pwd = "c6d3fa9d3c86213744099b0e0c922842f9241f7f7fcf24554fa0b7717869efb5f0c02ebbf838d4f4b8ba8dc2fdeb690aee447aa48b5a0745c23faf48063e39d8";

                // Order matches the placeholders: the error count is cleared, the user is marked
                // registered and active, unlocked and not forbidden, the password history is
                // blanked, then the password and strategy id are set.
                db.update(sql, new Object[] {0, "1", "1", "0", "0", " ", pwd, 123456789850648000L, "administrator"});

                appendLog.callback("<" + sysMap.get(dbInstance) + ">" + "用户administrator，密码已重置为: 1234567");
            }
        }

        // Only reached when every selected instance was updated without an exception.
        RuntimeStat.onResetCosmicPassword();
    }

    @Override
    public void close() throws SQLException {
        if (serverDb != null){
            serverDb.close();
        }
    }
}
