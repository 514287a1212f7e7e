#!/usr/bin/env bash
# Starts a throwaway PostgreSQL cluster (port 5433) and the local Parse server (port 1337), both on
# 127.0.0.1 only, runs the command given, then stops both by their PIDs, also when the command
# fails. Exits with the command's status. Usage: bash stubs/parse-server/with-server.sh mvn -B test
set -u
here=$(cd "$(dirname "$0")" && pwd)
pgbin=$(ls -d /usr/lib/postgresql/*/bin | sort -V | tail -n 1)
work=$(mktemp -d /tmp/rushrally2-parse.XXXXXX)
as_postgres() { if [ "$(id -u)" = 0 ]; then runuser -u postgres -- "$@"; else "$@"; fi; }

stop() {
  [ -n "${node_pid:-}" ] && kill "$node_pid" 2>/dev/null
  if [ -f "$work/pg/postmaster.pid" ]; then
    pg_pid=$(head -n 1 "$work/pg/postmaster.pid")
    kill -INT "$pg_pid" 2>/dev/null
    while kill -0 "$pg_pid" 2>/dev/null; do sleep 0.2; done
  fi
  rm -rf "$work"
}
trap stop EXIT

[ -d "$here/node_modules" ] || (cd "$here" && npm ci --no-audit --no-fund) || exit 1
[ "$(id -u)" = 0 ] && chown postgres "$work"
as_postgres "$pgbin/initdb" -D "$work/pg" -A trust -U postgres > "$work/initdb.log" || { cat "$work/initdb.log"; exit 1; }
as_postgres "$pgbin/pg_ctl" -D "$work/pg" -l "$work/pg/server.log" -w \
  -o "-p 5433 -c listen_addresses=127.0.0.1 -k $work" start > /dev/null || exit 1
"$pgbin/createdb" -h 127.0.0.1 -p 5433 -U postgres parse || exit 1

(cd "$work" && exec node "$here/index.js") > "$work/parse-server.log" 2>&1 &
node_pid=$!
for _ in $(seq 1 60); do
  grep -q "ready" "$work/parse-server.log" && break
  kill -0 "$node_pid" 2>/dev/null || break
  sleep 0.5
done
grep -q "ready" "$work/parse-server.log" || { cat "$work/parse-server.log"; exit 1; }

"$@"
