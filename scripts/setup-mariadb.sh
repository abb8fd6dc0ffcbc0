#!/usr/bin/env bash
# 以 root 安装并启动 Debian 的 MariaDB, 建立示例与测试使用的数据库与用户 (mybatis_ext / mybatis:mybatis); 可重复执行
set -e
if ! dpkg -s mariadb-server mariadb-client >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server mariadb-client
fi
mariadb-admin ping >/dev/null 2>&1 || /etc/init.d/mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS mybatis_ext;
	CREATE USER IF NOT EXISTS 'mybatis'@'localhost' IDENTIFIED BY 'mybatis';
	GRANT ALL ON mybatis_ext.* TO 'mybatis'@'localhost';"
