#!/usr/bin/env bash
# Runs the command it is given with the stand-in server (stubs/server.py) listening on
# 127.0.0.1:8642, where the JVM's proxy setting in pom.xml sends the app's URLs; then stops it.
# The stand-in's log goes to target/stub.log.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target
python3 stubs/server.py 8642 > target/stub.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do (echo > /dev/tcp/127.0.0.1/8642) 2>/dev/null && break; sleep 0.1; done
"$@"
