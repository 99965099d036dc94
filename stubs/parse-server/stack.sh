#!/usr/bin/env bash
# Stand-in backend of the rideshare app: parse-server (npm) on PostgreSQL 15 + PostGIS, on loopback.
# Usage: stack.sh install|start|stop|status|reset   (idempotent)
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="${RIDESHARE_RUN_DIR:-$HERE/run}"
PGBIN=/usr/lib/postgresql/15/bin
PG_PORT="${PG_PORT:-55432}"
export PARSE_PORT="${PARSE_PORT:-1337}"
export PARSE_DATABASE_URI="postgres://parse:parse@127.0.0.1:$PG_PORT/parse"
export PARSE_DATA_DIR="$RUN/parse-data"
PGROOT="$RUN/pg"; PGDATA="$PGROOT/data"; PGSOCK="$PGROOT/sock"; PIDFILE="$RUN/parse.pid"

as_pg() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }
psql_su() { psql -X -q -v ON_ERROR_STOP=1 -h "$PGSOCK" -p "$PG_PORT" -U postgres "$@"; }

do_install() {
  if [ ! -x "$PGBIN/pg_ctl" ] || [ ! -f /usr/share/postgresql/15/extension/postgis.control ] || ! command -v curl >/dev/null; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get -o DPkg::Lock::Timeout=600 install -y -q --no-install-recommends \
      postgresql-15 postgresql-15-postgis-3 postgresql-client-15 curl
  fi
  if [ ! -d "$HERE/node_modules/parse-server" ]; then
    (cd "$HERE" && npm ci --no-audit --no-fund)
  fi
}

pg_running() { as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; }

start_pg() {
  mkdir -p "$RUN" "$PGROOT"; [ "$(id -u)" = 0 ] && chown postgres:postgres "$PGROOT"
  if [ ! -s "$PGDATA/PG_VERSION" ]; then
    as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -E UTF8 --locale=C.UTF-8 \
      --auth-local=trust --auth-host=scram-sha-256 >/dev/null
  fi
  as_pg mkdir -p "$PGSOCK"
  if ! pg_running; then
    as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGROOT/postgres.log" -w -t 60 \
      -o "-c listen_addresses=127.0.0.1 -p $PG_PORT -k $PGSOCK" start >/dev/null
  fi
  psql_su -d postgres <<'SQL'
SELECT 'CREATE ROLE parse LOGIN PASSWORD ''parse''' WHERE NOT EXISTS (SELECT FROM pg_roles WHERE rolname='parse')\gexec
SELECT 'CREATE DATABASE parse OWNER parse' WHERE NOT EXISTS (SELECT FROM pg_database WHERE datname='parse')\gexec
\c parse
SET client_min_messages = warning;
CREATE EXTENSION IF NOT EXISTS postgis;
SQL
}

parse_pid() { [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null && cat "$PIDFILE"; }

start_parse() {
  if ! parse_pid >/dev/null; then
    mkdir -p "$PARSE_DATA_DIR"; rm -f "$PARSE_DATA_DIR/ready"
    setsid node "$HERE/index.js" >>"$RUN/parse.log" 2>&1 </dev/null &
    echo $! >"$PIDFILE"
  fi
  for _ in $(seq 1 120); do
    if [ -f "$PARSE_DATA_DIR/ready" ]; then echo "parse-server up (pid $(cat "$PIDFILE"))"; return 0; fi
    parse_pid >/dev/null || { echo "parse-server died:"; tail -40 "$RUN/parse.log"; return 1; }
    sleep 0.5
  done
  echo "parse-server not ready after 60 s"; tail -40 "$RUN/parse.log"; return 1
}

stop_parse() {
  local pid; pid="$(parse_pid || true)"
  if [ -n "$pid" ]; then
    kill "$pid"; for _ in $(seq 1 20); do kill -0 "$pid" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$pid" 2>/dev/null && kill -9 "$pid"
  fi
  rm -f "$PIDFILE"
}

stop_pg() { if [ -s "$PGDATA/PG_VERSION" ] && pg_running; then as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null; fi; }

case "${1:-}" in
  install) do_install ;;
  start)   do_install; start_pg; start_parse ;;
  stop)    stop_parse; stop_pg; echo stopped ;;
  status)  pg_running && echo "postgres: up :$PG_PORT" || echo "postgres: down"
           curl -fsS "http://127.0.0.1:$PARSE_PORT/parse/health" 2>/dev/null && echo || echo "parse: down" ;;
  reset)   do_install; stop_parse; start_pg
           psql_su -d postgres -c 'DROP DATABASE IF EXISTS parse WITH (FORCE)'
           rm -rf "$PARSE_DATA_DIR"; start_pg; start_parse ;;
  *) echo "usage: $0 install|start|stop|status|reset" >&2; exit 2 ;;
esac
