#!/usr/bin/env bash
# Instala y arranca MariaDB y Firebird 3.0 (paquetes de Debian) con las bases de prueba que usan
# los tests de com.c2k.utils.db. Se puede correr de nuevo sobre una maquina donde ya corrio.
set -e
export DEBIAN_FRONTEND=noninteractive
FB_PASSWORD="${C2K_FB_PASSWORD:-masterkey}"
FB_DB=/var/lib/firebird/3.0/data/c2k_test.fdb

if ! dpkg -s mariadb-server firebird3.0-server firebird3.0-utils >/dev/null 2>&1; then
	apt-get update -q
	echo "firebird3.0-server shared/firebird/sysdba_password/first_install password $FB_PASSWORD" | debconf-set-selections
	apt-get install -y -q mariadb-server firebird3.0-server firebird3.0-utils
fi

service mariadb status >/dev/null 2>&1 || service mariadb start
service firebird3.0 status >/dev/null 2>&1 || service firebird3.0 start

mariadb <<SQL
CREATE DATABASE IF NOT EXISTS test;
CREATE USER IF NOT EXISTS 'c2k'@'localhost' IDENTIFIED BY 'c2k';
CREATE USER IF NOT EXISTS 'c2k'@'127.0.0.1' IDENTIFIED BY 'c2k';
GRANT ALL ON test.* TO 'c2k'@'localhost';
GRANT ALL ON test.* TO 'c2k'@'127.0.0.1';
SQL

if [ ! -f "$FB_DB" ]; then
	echo "CREATE DATABASE 'localhost:$FB_DB' USER 'SYSDBA' PASSWORD '$FB_PASSWORD';" | isql-fb -q
fi
