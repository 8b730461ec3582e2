#!/bin/sh
# Runs the stand-in for the wallbox's UDP protocol (wallbox.py), for the project's tests and tries,
# in a network namespace of its own joined to this one by a veth pair: the app binds its local UDP
# socket to the same port number it sends to, so the two can't share one namespace. Needs root.
#
#   netns.sh up [wallbox.py options]   makes the namespace and veth, starts wallbox.py inside,
#                                      waits for it and prints the addresses as NAME=value lines
#   netns.sh stop                      stops wallbox.py only: the address stays on the veth and
#                                      nothing answers there (the wallbox is unreachable)
#   netns.sh down                      stops it, removes namespace and veth (idempotent)
#
# Names and addresses come from the environment (defaults in brackets), so two runs can differ:
# WALLBOX_NETNS [udpwallbox], WALLBOX_VETH [udpwb0] (host end; the wallbox end adds "p"),
# WALLBOX_ADDR [10.231.0.2], WALLBOX_HOST_ADDR [10.231.0.1], WALLBOX_PREFIX [24],
# WALLBOX_PORT [17090], WALLBOX_RUN [/tmp/$WALLBOX_NETNS] (pid, ready line and log: wallbox.log).
set -eu

NS=${WALLBOX_NETNS:-udpwallbox}
VETH=${WALLBOX_VETH:-udpwb0}
PEER=${VETH}p
ADDR=${WALLBOX_ADDR:-10.231.0.2}
HOST_ADDR=${WALLBOX_HOST_ADDR:-10.231.0.1}
PREFIX=${WALLBOX_PREFIX:-24}
PORT=${WALLBOX_PORT:-17090}
RUN=${WALLBOX_RUN:-/tmp/$NS}
PYTHON=$(command -v "${PYTHON:-python3}")
HERE=$(cd "$(dirname "$0")" && pwd)

stop() {
	if [ -f "$RUN/pid" ]; then
		kill "$(cat "$RUN/pid")" 2>/dev/null || true
		rm -f "$RUN/pid"
	fi
}

down() {
	stop
	ip link del "$VETH" 2>/dev/null || true
	ip netns del "$NS" 2>/dev/null || true
}

up() {
	if ip netns list | grep -qw "$NS"; then
		echo "namespace $NS exists: run '$0 down' first" >&2
		exit 1
	fi
	mkdir -p "$RUN"
	ip netns add "$NS"
	ip link add "$VETH" type veth peer name "$PEER"
	ip link set "$PEER" netns "$NS"
	ip addr add "$HOST_ADDR/$PREFIX" brd + dev "$VETH"
	ip link set "$VETH" up
	ip -n "$NS" addr add "$ADDR/$PREFIX" brd + dev "$PEER"
	ip -n "$NS" link set "$PEER" up
	ip -n "$NS" link set lo up

	# Bound to the wildcard inside the namespace, so broadcast discovery reaches it too.
	: >"$RUN/ready"
	ip netns exec "$NS" "$PYTHON" "$HERE/wallbox.py" --address 0.0.0.0 --port "$PORT" "$@" \
		>"$RUN/ready" 2>"$RUN/wallbox.log" &
	echo $! >"$RUN/pid"
	tries=0
	until grep -q "^listening on" "$RUN/ready"; do
		tries=$((tries + 1))
		if [ $tries -gt 100 ] || ! kill -0 "$(cat "$RUN/pid")" 2>/dev/null; then
			echo "wallbox.py did not start:" >&2
			cat "$RUN/wallbox.log" >&2
			down
			exit 1
		fi
		sleep 0.1
	done
	broadcast=$(ip -o -4 addr show dev "$VETH" | sed -n 's/.* brd \([0-9.]*\).*/\1/p')
	echo "WALLBOX_ADDR=$ADDR"
	echo "WALLBOX_PORT=$PORT"
	echo "WALLBOX_HOST_ADDR=$HOST_ADDR"
	echo "WALLBOX_BROADCAST=$broadcast"
	echo "WALLBOX_LOG=$RUN/wallbox.log"
}

case "${1:-}" in
up) shift; up "$@" ;;
stop) stop ;;
down) down ;;
*) echo "usage: $0 up [wallbox.py options] | stop | down" >&2; exit 2 ;;
esac
