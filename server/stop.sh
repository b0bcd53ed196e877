#!/usr/bin/env bash
# Stops what server/start.sh started (MariaDB keeps running).
cd "$(dirname "$0")/.."
WORK=${SMARTMAN_WORK:-$PWD/server/work}
for pidfile in "$WORK"/*.pid; do
	[ -f "$pidfile" ] || continue
	pid=$(cat "$pidfile")
	kill "$pid" 2>/dev/null && while kill -0 "$pid" 2>/dev/null; do sleep 1; done
	rm -f "$pidfile"
done
echo stopped
