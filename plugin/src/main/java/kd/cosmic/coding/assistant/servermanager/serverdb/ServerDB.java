/*
 * Opens one JDBC connection to a MySQL or PostgreSQL server and runs parameterized queries,
 * updates and statements over it. The constructor takes a driver from a static per-type cache,
 * builds the URL for that type and connects. After that, query, update, execute and exists each
 * prepare a fresh statement on the same connection and close it before returning. Callers should
 * close the instance, for example with try-with-resources, to release the connection.
 */
package kd.cosmic.coding.assistant.servermanager.serverdb;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 服务器端数据库动态连接
 */
public class ServerDB implements AutoCloseable{
    /**
     * Driver instances cached by database type and shared by every ServerDB object, so later
     * connections of the same type reuse the driver created first.
     */
    private static Map<ServerDBType,Driver> driverMap =new HashMap<>();
    private Connection con;

    public ServerDB(String ip,int port,String user,String pwd,String db,ServerDBType dbType)throws SQLException{
        Properties p=new Properties();
        p.setProperty("user",user);
        p.setProperty("password",pwd);
        // The driver's connect is called directly rather than going through DriverManager, so the
        // driver needs no registration.
        Driver driver = driverMap.get(dbType);
        if (driver==null){
            driver=createDriver(dbType);
            driverMap.put(dbType,driver);
        }
        String url = createURL(ip,port,db,dbType);
        con= driver.connect(url,p);
    }
    private static String createURL(String ip,int port,String db,ServerDBType dbType)throws SQLException{
        switch (dbType){
            case mysql:{
                return "jdbc:mysql://"+ip+":"+port+"/"+db+"?useUnicode=true&characterEncoding=UTF-8&useSSL=false&serverTimezone=UTC&allowPublicKeyRetrieval=true";
            }
            case postgresql:{
                return "jdbc:postgresql://"+ip+":"+port+"/"+db;
            }
            default:
                throw new UnsupportedOperationException("不支持的数据库类型: "+dbType);
        }
    }
    /**
     * Like createURL, an unknown type fails with the unchecked UnsupportedOperationException.
     */
    private static Driver createDriver(ServerDBType dbType)throws SQLException{
        switch (dbType){
            case mysql:
                return new com.mysql.cj.jdbc.Driver();
            case postgresql:
                return new org.postgresql.Driver();
            default:
                throw new UnsupportedOperationException("不支持的数据库类型: "+dbType);
        }
    }

    /**
     * 执行select sql语句
     * @param sql sql
     * @param params 参数
     * @param handler SQL查询结果解析
     */
    public <T> T query(String sql,Object[] params,ResultSetHandler<T> handler)throws SQLException{
        // The statement and result set are both closed once the handler returns, so the handler
        // must read everything it needs inside handle and must not keep rs.
        try(PreparedStatement ps= con.prepareStatement(sql)){
            setParameter(ps,params);
            try(ResultSet rs=ps.executeQuery()){
                return handler.handle(rs);
            }
        }
    }
    /**
     * Reports whether the table can be read by running select 1 against it. Any failure, whether
     * the table is missing or the query fails for another reason, yields false instead of an
     * exception.
     */
    public boolean exists(String table,String schema)throws SQLException{
        String sql="select 1 from "+table;
        try{
            // The handler reads no rows; only the success or failure of the query matters.
            query(sql,null,(rs)->{
                return null;
            });
            return true;
        }catch(Exception ex){
            return false;
        }
    }

    /**
     * 执行update sql语句
     * @param sql sql语句
     * @param params 参数
     */
    public int update(String sql,Object[] params)throws SQLException{
        try(PreparedStatement ps= con.prepareStatement(sql)){
            setParameter(ps,params);
            return ps.executeUpdate();
        }
    }
    /**
     * 执行 DML sql语句
     * @param sql sql语句
     * @param params 参数
     */
    public boolean execute(String sql,Object[] params)throws SQLException{
        try(PreparedStatement ps= con.prepareStatement(sql)){
            setParameter(ps,params);
            return ps.execute();
        }
    }
    /**
     * Binds params in order to JDBC's 1-based placeholders, so params[0] fills the first question
     * mark. A null or empty array binds nothing, which suits SQL with no placeholders.
     */
    private void setParameter(PreparedStatement ps,Object[] params)throws SQLException{
        if(params!=null && params.length>0){
            int i=1;
            for(Object p:params){
                ps.setObject(i,p);
                i++;
            }
        }
    }
    /**
     * Only the connection needs closing here, because each call has already closed its own
     * statement.
     */
    public void close()throws SQLException{
        if(con!=null){
            con.close();
        }
    }
}
