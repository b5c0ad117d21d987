#!/usr/bin/env bash
# Installs what is missing, starts what is not running and loads the schema: MariaDB on
# 127.0.0.1:3306 (database imus, user imus/imus) and memcached on 127.0.0.1:11211. Idempotent.
set -euo pipefail
cd "$(dirname "$0")/.."

missing=""
command -v mariadbd >/dev/null 2>&1 || [ -x /usr/sbin/mariadbd ] || missing="$missing mariadb-server"
command -v memcached >/dev/null 2>&1 || [ -x /usr/bin/memcached ] || missing="$missing memcached"
if [ -n "$missing" ]; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $missing
fi

if ! mysqladmin ping --silent >/dev/null 2>&1; then
	mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
	(mysqld_safe --bind-address=127.0.0.1 --port=3306 >/dev/null 2>&1 &)
	for i in $(seq 1 60); do mysqladmin ping --silent >/dev/null 2>&1 && break; sleep 1; done
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS imus DEFAULT CHARACTER SET utf8mb4;
CREATE USER IF NOT EXISTS 'imus'@'localhost' IDENTIFIED BY 'imus';
CREATE USER IF NOT EXISTS 'imus'@'127.0.0.1' IDENTIFIED BY 'imus';
GRANT ALL ON imus.* TO 'imus'@'localhost';
GRANT ALL ON imus.* TO 'imus'@'127.0.0.1';
SQL
if [ -f src/main/resources/imus.sql ]; then
	mysql -uroot imus < src/main/resources/imus.sql
fi

if ! (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null; then
	memcached -d -u memcache -l 127.0.0.1 -p 11211
	for i in $(seq 1 20); do (exec 3<>/dev/tcp/127.0.0.1/11211) 2>/dev/null && break; sleep 0.5; done
fi
echo "services ready: mariadb 127.0.0.1:3306, memcached 127.0.0.1:11211"
