/*
 * Moves a server's stored addresses to a new IP in a fixed order driven by updateAll. It edits the
 * MC startup script over SSH, then rewrites IP and zk fields in several MC database tables. Next
 * it updates each listed config item both in the database and in zookeeper, then restarts services
 * and opens the MC URL. commonMap is a cache of t_mc_commonconf that getConfigItemFromDB fills on
 * first use, and getCommonConf only reads it. Because of that, getCommonConf must not be relied on
 * before the first getConfigItemFromDB call. close releases the database connection the
 * constructor opened.
 */
package kd.cosmic.coding.assistant.servermanager.action.tab.switchip.updator;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import kd.cosmic.coding.assistant.global.CosmicUtil;
import kd.cosmic.coding.assistant.servermanager.action.ServerManagerStore;
import kd.cosmic.coding.assistant.servermanager.action.tab.switchip.SwitchConfig;
import kd.cosmic.coding.assistant.servermanager.serverdb.ServerDB;
import kd.cosmic.coding.assistant.util.callback.Callback;
import kd.cosmic.coding.assistant.util.ssh.SshClient;
import kd.cosmic.coding.assistant.util.ssh.SshExecuteException;
import kd.cosmic.coding.assistant.util.ssh.SshUtil;
import kd.cosmic.coding.assistant.util.thread.SwingThread;
import kd.cosmic.coding.assistant.util.zookeeper.ZKClient;

public class IPConfigUpdator implements AutoCloseable {


    /**
     * Copied once from sc at construction; used for the environment lookup, every zookeeper path
     * root and the export request.
     */
    private final String clusterNumber;
    private Callback<String> appendLog ;

    private SshClient ssh ;

    private SwitchConfig sc ;

    private ServerDB serverDb ;

    /**
     * Keyed by fid and filled at most once per non-empty load, so edits made through this class to
     * t_mc_commonconf are not reflected in it afterwards.
     */
    private Map<Long,CommonConf> commonMap = new HashMap<>() ;


    /**
     * Opens the database connection immediately from sc's IP and db fields, so a failed connection
     * surfaces here as SQLException. Callers should use try-with-resources.
     */
    public IPConfigUpdator(SshClient ssh,SwitchConfig sc,Callback<String> appendLog) throws SQLException {
        this.appendLog = appendLog ;
        this.ssh = ssh ;
        this.sc = sc;
        this.clusterNumber = sc.clusterNumber;
        this.serverDb = new ServerDB(sc.ip,sc.dbPort,sc.dbUser, sc.dbPWD, sc.dbMC,sc.dbType) ;
    }

    @Override
    public void close() throws SQLException {
        if(this.serverDb != null){
            serverDb.close();
        }
    }

    private void appendLog(String msg){
        this.appendLog.callback(msg);
    }


    /**
     * The restart runs last, after the script, database and zookeeper values are all rewritten. An
     * exception in any step stops the remaining steps, including the restart.
     */
    public  void updateAll() throws Exception {
        appendLog("更新MC服务地址");
        updateMCContextURL(ssh,sc);

        appendLog("更新集群环境");
        updateClusterEnvironment();
        appendLog("更新数据库管理");
        updateDBConfig();
        appendLog("更新机器管理");
        updateMachine();
        // Redis rows are touched only when serverDb.exists reports t_mc_redis in the sc.dbMC
        // database.
        if(serverDb.exists("t_mc_redis",sc.dbMC)) {
            appendLog("更新redis");
            updateRedis();
        }
        appendLog("更新zookeeper");
        updateZookeeper();
        appendLog("更新管理中心配置");
        this.updateSelfConf();
        appendLog("更新配置项");
        this.updateConfigItemsAndExportSelf() ;

        restartServer(ssh, sc);
    }


    /**
     * 更新管理中心参数
     * @throws SQLException
     */
    private void updateSelfConf() throws SQLException {
        // Selects only the three rows whose zh_CN localized key is attachmenturl, mcserviceurl or
        // patchwarehouseurl. Each value then has its first IPv4 address swapped for the new IP.
        String sql = " select A.fid,A.fvalue from t_mc_selfconf A inner join t_mc_selfconf_L B on B.fid=a.fid where B.FLocaleID='zh_CN' and B.fkey in(?,?,?)" ;
        Map<Long,String> kv =  serverDb.query(sql,new Object[]{"attachmenturl","mcserviceurl","patchwarehouseurl"},rs->{
            Map<Long,String>  map = new HashMap<>() ;
            while(rs.next()){
                map.put(rs.getLong(1),rs.getString(2));
            }
            return map;
        });
        sql = "update t_mc_selfconf set fvalue=? where fid=?" ;
        for(Long fid : kv.keySet()){
            String value = kv.get(fid);
            value = replaceIP(value,sc.ip);
            serverDb.update(sql,new Object[]{value,fid});
        }
    }


    /**
     * 更新集群环境参数
     * @throws SQLException
     */
    private void updateClusterEnvironment() throws SQLException {
        String url = serverDb.query("select furl from t_mc_environment where fnumber=?",new Object[]{clusterNumber},rs->{
            if(rs.next()){
                return rs.getString(1);
            }else{
                return null;
            }
        });
        // No environment row for this cluster number means nothing is updated here.
        if (url == null) {
            return;
        }
        url = replaceIP(url,sc.ip);
        String sql = "update t_mc_environment set fzkurl=?,furl=? where fnumber=?" ;
        // The zk URL is replaced wholesale by sc.zkAddress, while furl keeps everything except its
        // first IP.
        serverDb.update(sql,new Object[]{sc.zkAddress,url,clusterNumber}) ;
    }


    /**
     * 更新数据库配置参数
     * @throws SQLException
     */
    private void updateDBConfig() throws SQLException {
        // No WHERE clause, so every connection row gets the new IP.
        String sql = "update t_mc_dbconnection set fip=?" ;
        serverDb.update(sql,new Object[]{sc.ip}) ;
    }

    /**
     * 更新机器配置参数
     * @throws SQLException
     */
    private void updateMachine() throws SQLException {
        // No WHERE clause, so every machine row gets the new IP.
        String sql = "update t_mc_machine set fip=?" ;
        serverDb.update(sql,new Object[]{sc.ip}) ;
    }

    /**
     * redis
     * @throws SQLException
     */
    private void updateRedis() throws SQLException {
        String sql = " select fid,fdeployinfo from t_mc_redis";
        Map<Long,String> kv =  serverDb.query(sql,null,rs->{
            Map<Long,String>  map = new HashMap<>() ;
            while(rs.next()){
                map.put(rs.getLong(1),rs.getString(2));
            }
            return map;
        });
        // Each redis row gets fip set to the new IP, and its deploy info keeps everything except
        // its first IP.
        sql = "update t_mc_redis set fip=?,fdeployinfo=? where fid=?";
        for(Long fid : kv.keySet()){
            String fdeployinfo = kv.get(fid);
            fdeployinfo  = replaceIP(fdeployinfo,sc.ip);
            serverDb.update(sql,new Object[]{sc.ip,fdeployinfo,fid});
        }
    }

    private void updateZookeeper() throws SQLException {
        // Every zookeeper row's URL becomes sc.zkAddress.
        String sql = "update t_mc_zookeeper set furl=?" ;
        serverDb.update(sql,new Object[]{sc.zkAddress}) ;
    }

    /**
     * Same item rewrite as updateConfigItemsAndExportSelf, but instead of writing zookeeper it
     * asks the running MC service to publish the cluster config.
     */
    private void updateConfigItemsAndExportMC() throws Exception {
        List<String> items = new ArrayList<>();
        // Items may be separated by commas, newlines or carriage returns. For example "a, b\r\nc"
        // yields [a, b, c], and blank pieces are dropped.
        for(String group : sc.zkItems.split(",")){
            for(String line : group.split("\n")){
                for(String entry : line.split("\r")) {
                    entry = entry.trim();
                    if (entry.length() > 0) {
                        items.add(entry);
                    }
                }
            }
        }

        if(items.isEmpty()){
            return;
        }

        appendLog("正在更新配置项("+items.size()+"): "+items);

        String confSql = "update t_mc_conf set fvalue=? where FEntryId=?";
        String commonSql = "update t_mc_commonconf set fvalue=? where fid=?";

        for(String itemNumber : items){
            appendLog("更新配置项:"+itemNumber+"...");
            // This call also fills commonMap, so getCommonConf below can find rows. A t_mc_conf
            // entry wins, a commonconf row is the fallback, and an item found in neither is
            // skipped.
            Conf conf = getConfigItemFromDB(itemNumber);
            String sql ;
            long id ;
            String value;
            if(conf == null){
                CommonConf commonConf = getCommonConf(itemNumber);
                if(commonConf ==null) {
                    appendLog("数据库中无此配置，忽略。");
                    continue;
                }
                sql = commonSql ;
                id = commonConf.id ;
                value = commonConf.value ;
            }else{
                sql = confSql ;
                id =  conf.entryId;
                value = conf.value;
            }
            String newValue = replaceIP(value,sc.ip);
            serverDb.update(sql ,new Object[]{newValue ,id}) ;
        }

        // The token must be fetched first because the export request sends it as the access_token
        // header.
        String token = getMCToken();

        exportConfig(token);
        appendLog("配置项变更完毕");
    }

    /**
     * 获取mc的token
     * @return
     * @throws IOException
     * @throws SshExecuteException
     */
    private String getMCToken() throws IOException, SshExecuteException {
        // Runs on the remote host through SSH, so localhost means the server itself. The token is
        // read from data.access_token in the JSON reply.
        String curl = "curl --location --request POST 'http://localhost:8090/mc/api/upgradeLogin.do' --header 'Content-Type: application/json' --header 'Connection: keep-alive'  --header 'tenantAlias: mc' --data-raw '{\"tenantId\":\"mc\",\"accountId\":\"\",\"tenantAlias\":\"0\"}'";
        String content = ssh.exec(curl) ;
        JSONObject json = JSON.parseObject(content);
        return json.getJSONObject("data").getString("access_token");
    }

    /**
     * 调用mc接口插件导出配置
     * @param token
     * @throws IOException
     * @throws SshExecuteException
     */
    private void exportConfig(String token) throws IOException, SshExecuteException {
        String curl = "curl --location --request POST 'http://localhost:8090/mc/kapi/app/mc/ReleaseClusterService'"
                    + " --header 'Content-Type: application/json'"
                    + " --header 'Connection: keep-alive' "
                    + " --header 'tenantAlias: mc'"
                    + " --header 'access_token: "+token+"'"
                    + " --data-raw '{\"clusterName\":\""+this.clusterNumber+"\"}'";
        // The reply of the export call is not checked.
        ssh.exec(curl) ;
    }

    /**
     * 更新配置项，并直接写入zookeeper
     */
    private void updateConfigItemsAndExportSelf() throws Exception {
        // For each item the database value and the matching zookeeper node are both rewritten. A
        // .properties node has only that item's key changed.
        List<String> items = new ArrayList<>();
        for(String group : sc.zkItems.split(",")){
            for(String line : group.split("\n")){
                for(String entry : line.split("\r")) {
                    entry = entry.trim();
                    if (entry.length() > 0) {
                        items.add(entry);
                    }
                }
            }
        }

        if(items.isEmpty()){
            return;
        }

        appendLog("正在更新配置项("+items.size()+"): "+items);

        String confSql = "update t_mc_conf set fvalue=? where FEntryId=?";
        String commonSql = "update t_mc_commonconf set fvalue=? where fid=?";

        // The client stays open for all items and the tenant data node, and is closed when the
        // block ends.
        try(ZKClient zk = new ZKClient(sc.zkAddress);){
            for(String itemNumber : items){
                appendLog("更新配置项:"+itemNumber+"...");
                Conf conf = getConfigItemFromDB(itemNumber);
                String sql ;
                long id ;
                String value;
                String path;
                if(conf == null){
                    CommonConf commonConf = getCommonConf(itemNumber);
                    if(commonConf ==null) {
                        appendLog("数据库中无此配置，忽略。");
                        continue;
                    }
                    sql = commonSql ;
                    id = commonConf.id ;
                    value = commonConf.value ;

                    // Walks up the parent chain, e.g. parents a then b give /cluster/a/b; the item's
                    // own number follows unless its parent is a properties file, e.g. /cluster/a/b/item.
                    StringBuilder parentPath = new StringBuilder(256);
                    CommonConf parent = commonConf.parent;
                    while (parent != null){
                        parentPath.insert(0,"/"+parent.number);
                        parent = parent.parent ;
                    }
                    path = "/" + clusterNumber + parentPath.toString() ;
                    if(!path.endsWith(".properties")){
                        path += "/" + commonConf.number ;
                    }
                }else{
                    sql = confSql ;
                    id =  conf.entryId;
                    value = conf.value;
                    path = conf.path ;
                }
                // The current node content is read before any write, both for merging a
                // .properties node and for the before/after log line.
                String fullValue = zk.get(path);
                String newValue = replaceIP(value,sc.ip);


                // The database always receives the item's own value with its first IP replaced. It
                // never receives the merged properties text.
                serverDb.update(sql ,new Object[]{newValue ,id}) ;
                String newFullValue = newValue ;
                if(path.endsWith(".properties")){
                    newFullValue = replacePropertiesItemValue(fullValue,itemNumber,sc.ip);
                }
                zk.set(path ,newFullValue) ;
                appendLog(path+"\r\n\t"+fullValue.replaceAll("\n","\n\t")+"\r\n\t->\r\n\t"+newFullValue.replaceAll("\n","\n\t"));

                // This item is additionally written to a fixed path outside the cluster root,
                // using the tenant URL pattern for the new IP.
                if("domain.contextUrl".equals(itemNumber)){
                    zk.set("/mc/config/common/prop/domain.contextUrl" , CosmicUtil.getTenantURLPattern(sc.ip));
                }
            }

            // For cluster c1 and tenant t1 this is /c1/config/common/prop/mc.tenant.t1.data.
            // Unlike the items, every IPv4 address in it is replaced.
            String tenantDataPath = "/" + clusterNumber + "/config/common/prop/mc.tenant." + sc.tenantNumber+".data";
            String value = zk.get(tenantDataPath);
            value = replaceAllIP(value ,sc.ip);
            zk.set(tenantDataPath ,value) ;
        }
        appendLog("配置项变更完毕");
    }


    /**
     * Parses the node text as Properties and replaces the first IP in itemNumber's value, leaving
     * it untouched if the key is absent. It then writes every key back as key=value lines ending
     * in \r\n. Comments, blank lines and original key order are not kept.
     */
    private String replacePropertiesItemValue(String fullValue,String itemNumber,String ip) throws IOException {
        Properties ps = new Properties();
        ps.load(new StringReader(fullValue));
        String lineValue = ps.getProperty(itemNumber);
        if(lineValue != null){
            lineValue = replaceIP(lineValue,ip);
            ps.put(itemNumber,lineValue);
        }
        StringBuilder content = new StringBuilder();
        for (String key : ps.stringPropertyNames()) {
            content.append(key).append("=").append(ps.get(key)).append("\r\n");
        }
        return content.toString();
    }


    public static String replaceIP(String value,String ip) {
        if(value == null || value.length()==0){
            return value ;
        }
        String reg = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)" ;
        return value.replaceFirst(reg,ip);
    }
    /**
     * Same pattern as replaceIP, but every match is replaced.
     */
    private String replaceAllIP(String value,String ip) {
        if(value == null || value.length()==0){
            return value ;
        }
        String reg = "((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)" ;
        return value.replaceAll(reg,ip);
    }

    /**
     * Linear scan of the cache, returning null while it is empty. If several rows share a number,
     * which one is returned depends on HashMap iteration order.
     */
    public CommonConf getCommonConf(String itemNumber){
        for(CommonConf item : this.commonMap.values()){
            if(item.number.equals(itemNumber)){
                return item ;
            }
        }
        return null ;
    }

    private Conf getConfigItemFromDB(String itemNumber) throws SQLException {
        // An empty t_mc_commonconf leaves the map empty, so the full table query repeats on every
        // call.
        if(commonMap.isEmpty()) {
            String sql = "select fid,fparent,fnumber,fvalue from t_mc_commonconf" ;
            this.serverDb.query(sql,null,rs->{
                while(rs.next()){
                    CommonConf commonConf = new CommonConf();
                    commonConf.id = rs.getLong(1) ;
                    String parentId = rs.getString(2);
                    // A null or non-numeric fparent leaves parentId at 0. Such a row gets a parent
                    // only if some row has fid 0.
                    if(parentId !=null && parentId.matches("\\d+")){
                        commonConf.parentId = Long.parseLong(parentId);
                    }
                    commonConf.number = rs.getString(3);
                    commonConf.value = rs.getString(4);
                    this.commonMap.put(commonConf.id,commonConf);
                }
                return null ;
            });
            // Parents are linked in a second pass so that row order in the result set does not
            // matter.
            for(CommonConf item : this.commonMap.values()){
                CommonConf parent = this.commonMap.get(item.parentId) ;
                item.parent = parent ;
            }
        }
        String sql = "select A.fentryId,A.fconfproperty,A.fvalue from t_mc_conf A inner join t_mc_commonconf B on B.fid= A.fconfproperty where B.fnumber =?";
        // Only the first matching t_mc_conf row is used.
        Conf ret  = this.serverDb.query(sql,new Object[]{itemNumber},rs->{
            if(rs.next()){
                Conf conf = new Conf();
                conf.entryId = rs.getLong(1);
                conf.confproperty = rs.getLong(2);
                conf.value = rs.getString(3);
                return conf ;
            }else{
                return null;
            }
        });

        // Walks upward from the entry's property row. Example: url under app.properties under
        // config gives /url, then the .properties ancestor clears it to /app.properties, then
        // /config/app.properties, so the result is /cluster/config/app.properties. If the property
        // row itself is not cached, null is returned and the caller falls back to the common row.
        if(ret != null){
            StringBuilder path = new StringBuilder();
            long pathId = ret.confproperty ;
            while(true){
                CommonConf common = this.commonMap.get(pathId) ;
                if(common == null){
                    if(path.length()==0){
                        return null;
                    }
                    ret.path = "/"+this.clusterNumber + path.toString();
                    return ret ;
                }
                if(common.number.endsWith(".properties")){
                    path.setLength(0);
                }
                path.insert(0,"/"+common.number);
                pathId = common.parentId ;
            }
        }else{
            return ret ;
        }
    }




    /**
     * Downloads the MC env script to a temp file and rewrites every line containing
     * domain_contextUrl, comment lines included. The file is uploaded back only if such a line
     * exists, with all line endings becoming \n.
     */
    private void updateMCContextURL(SshClient ssh,SwitchConfig sc) throws Exception {
        String remotePath = "/kingdee/cosmic/mc/mservice/bin/setappenv.sh"  ;
        Path file = Files.createTempFile("kingdee","mc");
        String localPath = file.toFile().getCanonicalPath();
        ssh.download(remotePath,localPath);
        StringBuilder sb = new StringBuilder(1024);
        List<String> strings = Files.readAllLines(file);
        String mcURL = CosmicUtil.getMCURL(sc.ip);
        String modifiedLine = null ;
        for(String line : strings){
            if (line.contains("domain_contextUrl")) {
                line = "export domain_contextUrl="+mcURL;
                modifiedLine = line ;
                appendLog("更新 "+line);
            }
            sb.append(line).append("\n");
        }
        if(modifiedLine == null){
            appendLog(remotePath+"脚本中未找到domain_contextUrl行，仅做重启MC服务处理。");
        }else{
            Files.writeString(file,sb.toString());
            ssh.upload(localPath,remotePath);
        }

        // Runs only when no step above threw, so an exception leaves the temp file behind.
        new File(localPath).delete();
    }

    /**
     * MC is always restarted. mservice and mservice-qing are restarted only if they are active
     * beforehand. Each reports the post-restart active state, and the MC URL is then opened in the
     * browser.
     */
    private void restartServer(SshClient ssh, SwitchConfig sc) throws IOException, SshExecuteException {
        appendLog("正在重启MC...");
        SshUtil.restartService(ssh, "mc");
        String mcURL = CosmicUtil.getMCURL(sc.ip);
        boolean active = SshUtil.isServiceActive(ssh, "mc");
        appendLog("MC服务启动" + (active ? "成功" : "失败") + ":\r\n\t" + mcURL);
        if (SshUtil.isServiceActive(ssh, "mservice")) {
            String mserviceURL = ServerManagerStore.getCurrentTenantURL(sc.ip);
            appendLog("正在重启mservice...");
            SshUtil.restartService(ssh, "mservice");
            active = SshUtil.isServiceActive(ssh, "mservice");
            appendLog("mservice服务启动" + (active ? "成功" : "失败") + ":\r\n\t" + mserviceURL);
        }

        if (SshUtil.isServiceActive(ssh, "mservice-qing")) {
            appendLog("正在重启mservice-qing...");
            SshUtil.restartService(ssh, "mservice-qing");
            active = SshUtil.isServiceActive(ssh, "mservice-qing");
            appendLog("mservice-qing服务启动" + (active ? "成功" : "失败"));
        }
        appendLog("设置完毕！");
        SwingThread.browse(URI.create(mcURL));
    }

}
