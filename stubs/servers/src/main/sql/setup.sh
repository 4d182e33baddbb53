#!/bin/bash
# Stand-in for the platform's MC database: installs Debian's PostgreSQL and MariaDB, starts them on this
# machine and loads mc.sql / sys.sql into both (user cosmic, password Cosmic@2020). Run as root.
set -euo pipefail
S="$(cd "$(dirname "$0")" && pwd)"
export DEBIAN_FRONTEND=noninteractive
command -v pg_ctlcluster >/dev/null && command -v mariadb >/dev/null || {
    apt-get update -qq && apt-get install -y -qq postgresql mariadb-server >/dev/null; }

service postgresql start
su postgres -c "psql -tAc \"select 1 from pg_roles where rolname='cosmic'\"" | grep -q 1 ||
    su postgres -c "psql -q -c \"create role cosmic login password 'Cosmic@2020'\""
for db in mc cosmic_simple_sys; do
    su postgres -c "psql -tAc \"select 1 from pg_database where datname='$db'\"" | grep -q 1 ||
        su postgres -c "psql -q -c \"create database $db owner cosmic encoding 'UTF8' template template0\""
done
export PGPASSWORD=Cosmic@2020 PGOPTIONS="-c client_min_messages=warning"
psql -h 127.0.0.1 -U cosmic -d mc -q -v ON_ERROR_STOP=1 -f "$S/mc.sql" >/dev/null
psql -h 127.0.0.1 -U cosmic -d cosmic_simple_sys -q -v ON_ERROR_STOP=1 -f "$S/sys.sql" >/dev/null

# the plug-in's SQL mixes the case of table names and aliases
printf '[mysqld]\nlower_case_table_names=1\n' > /etc/mysql/mariadb.conf.d/99-cosmic.cnf
service mariadb start
mariadb -u root -e "create database if not exists mc character set utf8mb4;
  create database if not exists cosmic_simple_sys character set utf8mb4;
  create user if not exists 'cosmic'@'localhost' identified by 'Cosmic@2020';
  create user if not exists 'cosmic'@'%' identified by 'Cosmic@2020';
  grant all on mc.* to 'cosmic'@'localhost', 'cosmic'@'%';
  grant all on cosmic_simple_sys.* to 'cosmic'@'localhost', 'cosmic'@'%';"
mariadb -h 127.0.0.1 -u cosmic -pCosmic@2020 --default-character-set=utf8mb4 mc < "$S/mc.sql"
mariadb -h 127.0.0.1 -u cosmic -pCosmic@2020 --default-character-set=utf8mb4 cosmic_simple_sys < "$S/sys.sql"
echo "MC database: PostgreSQL 127.0.0.1:5432 and MariaDB 127.0.0.1:3306, user cosmic / Cosmic@2020, databases mc, cosmic_simple_sys"
