#!/usr/bin/env bash
# Starts what the service needs, on loopback, only what is not running yet:
# Redis cluster node 127.0.0.1:7001, MariaDB 127.0.0.1:3306 (database obd),
# RocketMQ name server 127.0.0.1:9876 and broker 10911, /mnt/trajectory, and the licence
# stand-in on 127.0.0.1:18090. With --fresh, the database obd, the Redis data and the consumer offsets are laid anew.
set -euo pipefail
ROOT=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
LOG=/var/log/obd
RMQ_DATA=/var/lib/obd-rocketmq
export ROCKETMQ_HOME=$ROOT/scripts/rocketmq

up() { (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null; }
fail() { echo "FAILED: $1" >&2; shift; for f in "$@"; do [ -f "$f" ] && tail -n 40 "$f" >&2; done; exit 1; }
wait_port() { for _ in $(seq 1 "${2:-60}"); do up "$1" && return 0; sleep 1; done; return 1; }

# packages
missing=()
for p in redis-server redis-tools mariadb-server mariadb-client curl; do
    [[ "$(dpkg-query -W -f='${Status}' "$p" 2>/dev/null)" == *"ok installed"* ]] || missing+=("$p")
done
command -v java >/dev/null || missing+=(openjdk-17-jdk-headless)
command -v mvn >/dev/null || missing+=(maven)
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y "${missing[@]}"
fi
mkdir -p "$LOG" /mnt/trajectory

# Redis, cluster mode (a plain redis on 6379 is left alone)
mkdir -p /var/lib/obd-redis
if ! up 7001; then
    redis-server --port 7001 --bind 127.0.0.1 --daemonize yes --dir /var/lib/obd-redis \
        --cluster-enabled yes --cluster-announce-ip 127.0.0.1 \
        --cluster-config-file /var/lib/obd-redis/nodes-7001.conf \
        --save "" --appendonly no --logfile "$LOG/redis-7001.log"
    wait_port 7001 30 || fail "redis 7001" "$LOG/redis-7001.log"
fi
cinfo() { [[ "$(redis-cli -p 7001 cluster info)" == *"$1"* ]]; }
cinfo cluster_slots_assigned:0 && redis-cli -p 7001 cluster addslotsrange 0 16383 >/dev/null
for _ in $(seq 1 30); do cinfo cluster_state:ok && break; sleep 1; done
cinfo cluster_state:ok || fail "redis cluster state" "$LOG/redis-7001.log"
[ "${1:-}" = --fresh ] && redis-cli -p 7001 flushall >/dev/null
echo "redis cluster ready on 127.0.0.1:7001"

# MariaDB
if ! up 3306; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    [ -d /var/lib/mysql/mysql ] || mariadb-install-db --user=mysql --datadir=/var/lib/mysql >/dev/null
    start-stop-daemon --start --oknodo --background --output "$LOG/mariadb.log" --exec /usr/sbin/mariadbd -- --user=mysql
    wait_port 3306 60 || fail "mariadb" "$LOG/mariadb.log" /var/log/mysql/error.log
fi
if ! mariadb -h127.0.0.1 -uroot -e 'select 1' >/dev/null 2>&1; then
    mariadb -uroot -e "ALTER USER root@localhost IDENTIFIED VIA unix_socket OR mysql_native_password USING PASSWORD('')"
fi
# --fresh (the test command) drops the service's database first, so the schema is laid anew
[ "${1:-}" = --fresh ] && mariadb -h127.0.0.1 -uroot -e 'DROP DATABASE IF EXISTS obd'
mariadb -h127.0.0.1 -uroot -e 'CREATE DATABASE IF NOT EXISTS obd DEFAULT CHARACTER SET utf8mb4'
SCHEMA=$ROOT/003_obd/src/main/resources/db/schema.sql
[ -f "$SCHEMA" ] && mariadb -h127.0.0.1 -uroot obd < "$SCHEMA"
echo "mariadb ready on 127.0.0.1:3306 (database obd)"

# RocketMQ name server and broker
rmq() { # name main-class args...
    local name=$1; shift
    if [ ! -s "$RMQ_DATA/classpath" ] || [ "$ROOT/scripts/rocketmq/pom.xml" -nt "$RMQ_DATA/classpath" ]; then
        mvn -q -B -f "$ROOT/scripts/rocketmq/pom.xml" dependency:build-classpath \
            -Dmdep.outputFile="$RMQ_DATA/classpath" > "$LOG/rocketmq-mvn.log" 2>&1 || fail "rocketmq classpath" "$LOG/rocketmq-mvn.log"
    fi
    : > "$LOG/$name.out"
    setsid nohup java -Xms256m -Xmx512m -Duser.home="$RMQ_DATA" \
        --add-opens java.base/java.nio=ALL-UNNAMED --add-opens java.base/sun.nio.ch=ALL-UNNAMED \
        --add-opens java.base/jdk.internal.ref=ALL-UNNAMED \
        -cp "$(cat "$RMQ_DATA/classpath")" "$@" > "$LOG/$name.out" 2>&1 &
}
mkdir -p "$RMQ_DATA"
if ! up 9876; then
    rmq namesrv org.apache.rocketmq.namesrv.NamesrvStartup
    wait_port 9876 60 || fail "rocketmq name server" "$LOG/namesrv.out" "$LOG/namesrv.log"
fi
echo "rocketmq name server ready on 127.0.0.1:9876"
# --fresh also drops the service's broadcast consumer offsets (kept under the user's home), so
# the next start reads from the broker's newest message and no message of an earlier run (a
# vehicle id from a dropped database) reaches the vehicle cache
[ "${1:-}" = --fresh ] && rm -rf "$HOME/.rocketmq_offsets"
if ! up 10911; then
    rmq broker org.apache.rocketmq.broker.BrokerStartup -c "$ROCKETMQ_HOME/conf/broker.conf"
    for _ in $(seq 1 90); do grep -q 'boot success' "$LOG/broker.out" || ! kill -0 $! 2>/dev/null && break; sleep 1; done
    grep -q 'boot success' "$LOG/broker.out" && up 10911 || fail "rocketmq broker" "$LOG/broker.out" "$LOG/broker.log"
fi
echo "rocketmq broker ready on 127.0.0.1:10911"
echo "track dir /mnt/trajectory ready"

# licence server stand-in (always refuses), at amateur.apiUrl
if ! up 18090; then
    setsid nohup java "$ROOT/stubs/licence/LicenceServer.java" 18090 > "$LOG/licence.out" 2>&1 &
    wait_port 18090 60 || fail "licence stand-in" "$LOG/licence.out"
fi
echo "licence stand-in (always refuses) on 127.0.0.1:18090"
