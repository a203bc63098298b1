#!/bin/sh
# Starts the host stand-in (stubs/hoststandin), a stand-in for the remote host server written for
# this project's tests and manual runs; it is not the real server.
#   sh stubs/start.sh [port] [userid] [password]     (defaults 7777 TESTER SECRET)
# It compiles the stand-in into target/stubs, reads stubs/host-data.txt and prints
# "listening on port N" when it is ready. Stop it with Ctrl-C.
ROOT=$(cd "$(dirname "$0")/.." && pwd)
PORT=${1:-7777}
USERID=${2:-TESTER}
PASSWORD=${3:-SECRET}
cd "$ROOT" || exit 1
mkdir -p target/stubs
javac -d target/stubs stubs/hoststandin/*.java || exit 1
exec java -cp target/stubs hoststandin.HostStandIn --port "$PORT" --user "$USERID" --password "$PASSWORD" \
	--data stubs/host-data.txt
