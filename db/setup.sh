#!/usr/bin/env bash
# Makes a local MariaDB ready for ObraRix; safe to run again. Runs as root.
# Installs MariaDB from Debian's packages when no server is installed, starts it when it does not
# answer, creates user obrarix/obrarix (rights on obrarix and obrarix_test*) and loads
# db/obrarix.sql into database obrarix when that database does not exist yet.
set -euo pipefail
cd "$(dirname "$0")/.."

if [ ! -x /usr/sbin/mariadbd ] && [ ! -x /usr/sbin/mysqld ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi

if ! mariadb-admin ping --silent >/dev/null 2>&1; then
  if ! service mariadb start; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    (mysqld_safe >/dev/null 2>&1 &)
  fi
  for _ in $(seq 1 60); do
    mariadb-admin ping --silent >/dev/null 2>&1 && break
    sleep 1
  done
  mariadb-admin ping --silent >/dev/null 2>&1 || { echo "MariaDB does not answer" >&2; exit 1; }
fi

for host in localhost 127.0.0.1 ::1; do
  mariadb -uroot <<SQL
CREATE USER IF NOT EXISTS 'obrarix'@'$host' IDENTIFIED BY 'obrarix';
GRANT ALL PRIVILEGES ON \`obrarix\`.* TO 'obrarix'@'$host';
GRANT ALL PRIVILEGES ON \`obrarix_test\`.* TO 'obrarix'@'$host';
GRANT ALL PRIVILEGES ON \`obrarix\\_test%\`.* TO 'obrarix'@'$host';
SQL
done

if ! mariadb -uroot -e "USE obrarix" >/dev/null 2>&1; then
  mariadb -uroot -e "CREATE DATABASE obrarix CHARACTER SET utf8mb4"
  if ! mariadb -uroot obrarix < db/obrarix.sql; then
    mariadb -uroot -e "DROP DATABASE obrarix"
    echo "Loading db/obrarix.sql failed" >&2
    exit 1
  fi
  echo "Database obrarix created from db/obrarix.sql."
fi
