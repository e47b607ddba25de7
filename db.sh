#!/usr/bin/env bash
# 启动程序自用的MariaDB：127.0.0.1:3307，root无密码，表名不区分大小写（lower_case_table_names=1）。
# 数据目录只初始化一次；3307已有服务应答时什么都不做；不碰本机其他MariaDB。
set -e
DATA=${BRIVAVIA_DB_DIR:-$HOME/.brivavia-mariadb}
ping() { mariadb-admin --protocol=tcp -h127.0.0.1 -P3307 -uroot ping >/dev/null 2>&1; }
ping && exit 0
if ! command -v mariadbd >/dev/null && [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
OPTS="--no-defaults --datadir=$DATA --user=root --lower-case-table-names=1 --character-set-server=utf8mb4 --collation-server=utf8mb4_general_ci"
if [ ! -d "$DATA/mysql" ]; then
  mkdir -p "$DATA"
  mariadb-install-db $OPTS --auth-root-authentication-method=normal >/dev/null
fi
nohup /usr/sbin/mariadbd $OPTS --bind-address=127.0.0.1 --port=3307 --socket="$DATA/mysqld.sock" \
  --pid-file="$DATA/mysqld.pid" --log-error="$DATA/error.log" >/dev/null 2>&1 &
for i in $(seq 60); do ping && exit 0; sleep 1; done
echo "MariaDB did not start on 127.0.0.1:3307, see $DATA/error.log" >&2; exit 1
