-- Stand-in for the MC (management center) database of the platform server: the tables and columns the
-- plug-in's SQL names (SwitchIpTab, IPConfigUpdator, PasswordReset), with a few rows. Runs on PostgreSQL and
-- MariaDB (see /work/notes/db.md). Addresses are only text: the same as in zk-seed.properties.
drop table if exists t_mc_environment, t_mc_tenants, t_mc_selfconf, t_mc_selfconf_L, t_mc_dbconnection,
  t_mc_machine, t_mc_redis, t_mc_zookeeper, t_mc_commonconf, t_mc_conf, t_mc_user, t_mc_datacenter,
  t_mc_datacenter_L, t_mc_dbsource;

create table t_mc_environment (fid bigint primary key, fnumber varchar(50), fdescription varchar(100),
  furl varchar(200), fzkurl varchar(200), fenable char(1));
create table t_mc_tenants (fid bigint primary key, fnumber varchar(50), fname varchar(100), fclusterid bigint);
create table t_mc_selfconf (fid bigint primary key, fvalue varchar(200));
create table t_mc_selfconf_L (fid bigint, FLocaleID varchar(10), fkey varchar(50));
create table t_mc_dbconnection (fid bigint primary key, fip varchar(50), fport int);
create table t_mc_machine (fid bigint primary key, fip varchar(50));
create table t_mc_redis (fid bigint primary key, fip varchar(50), fdeployinfo varchar(200));
create table t_mc_zookeeper (fid bigint primary key, furl varchar(200));
create table t_mc_commonconf (fid bigint primary key, fparent varchar(20), fnumber varchar(100), fvalue varchar(500));
create table t_mc_conf (FEntryId bigint primary key, fconfproperty bigint, fvalue varchar(500));
create table t_mc_user (fid bigint primary key, fnumber varchar(50), fpassword varchar(200));
create table t_mc_datacenter (fid bigint primary key, fnumber varchar(50), ftenantid bigint, fenable char(1),
  fdbreadonly char(1));
create table t_mc_datacenter_L (fid bigint, FLocaleID varchar(10), fname varchar(100));
create table t_mc_dbsource (fid bigint primary key, fdatacenterid bigint, fdbid varchar(20), fdbsource bigint,
  fdbinstance varchar(50), freadonly char(1));

insert into t_mc_environment values (1, 'cosmic', '开发集群', 'http://192.168.56.10:8080/ierp/', '192.168.56.10:2181', '1');
insert into t_mc_tenants values (1, 'cosmic-simple', '示例租户', 1), (2, 'cosmic-dev', '开发租户', 1);
insert into t_mc_selfconf values (1, 'http://192.168.56.10:8100/fileserver/'), (2, 'http://192.168.56.10:8090/mc'),
  (3, 'http://192.168.56.10:8090/appstore/patch');
insert into t_mc_selfconf_L values (1, 'zh_CN', 'attachmenturl'), (2, 'zh_CN', 'mcserviceurl'),
  (3, 'zh_CN', 'patchwarehouseurl');
insert into t_mc_dbconnection values (1, '192.168.56.10', 5432);
insert into t_mc_machine values (1, '192.168.56.10');
insert into t_mc_redis values (1, '192.168.56.10', '{"host":"192.168.56.10","port":6379}');
insert into t_mc_zookeeper values (1, '192.168.56.10:2181');
-- config tree: the numbers from the root down make the ZooKeeper path /<cluster>/config/common/prop/...
insert into t_mc_commonconf values (1, '0', 'config', null), (2, '1', 'common', null), (3, '2', 'prop', null),
  (10, '3', 'tenants.properties', null), (11, '10', 'domain.contextUrl', 'http://192.168.56.10:8080/ierp/'),
  (12, '3', 'redis.serversForCache', '192.168.56.10:6379'), (13, '3', 'redis.serversForSession', '192.168.56.10:6379'),
  (14, '3', 'mq.properties', null), (15, '14', 'mq.server', '192.168.56.10:5672'),
  (16, '3', 'fileserver', 'http://192.168.56.10:8100/fileserver/'),
  (17, '3', 'imageServer.url', 'http://192.168.56.10:8100/fileserver/');
-- cluster values; mq.server has none, so the common value is used
insert into t_mc_conf values (101, 11, 'http://192.168.56.10:8080/ierp/'), (102, 12, '192.168.56.10:6379'),
  (103, 13, '192.168.56.10:6379'), (104, 16, 'http://192.168.56.10:8100/fileserver/'),
  (105, 17, 'http://192.168.56.10:8100/fileserver/');
insert into t_mc_user values (1, 'admin', 'stand-in-password-hash');
insert into t_mc_datacenter values (100, '100001', 1, '1', '0');
insert into t_mc_datacenter_L values (100, 'zh_CN', '示例账套');
insert into t_mc_dbsource values (1000, 100, 'sys', 1, 'cosmic_simple_sys', '0');
-- the account database is on this server, at the engine's usual port
update t_mc_dbconnection set fport = 3306 where version() like '%MariaDB%';
