-- Stand-in for a tenant account database (cosmic_simple_sys, named in mc.sql's t_mc_dbsource): the user table
-- PasswordReset updates. Runs on PostgreSQL and MariaDB (see /work/notes/db.md).
drop table if exists t_sec_user_u;
create table t_sec_user_u (fid bigint primary key, fusername varchar(50), fpassword varchar(200),
  fpswhisstr varchar(500), FPSWSTRATEGYID bigint, ferrcount int, fisregisted char(1), fisactived char(1),
  fislocked char(1), fisforbidden char(1));
insert into t_sec_user_u values (1, 'administrator', 'stand-in-password-hash', 'old', 0, 5, '1', '1', '1', '0'),
  (2, 'guest', 'stand-in-password-hash', ' ', 0, 0, '1', '1', '0', '0');
