#!/usr/bin/env bash
# Runs the command it is given with the stand-in server (stubs/server.py) listening on
# 127.0.0.1:8642, where the JVM's proxy setting in pom.xml sends the app's URLs; then stops it.
# The stand-in's log goes to target/stub.log. Its certificate, for the app's hosts, is made here
# and put in target/stub-trust.p12, the trust store that pom.xml gives the JVM.
cd "$(dirname "$0")/.." || exit 1
mkdir -p target
if [ ! -f target/stub-trust.p12 ]; then
  openssl req -x509 -newkey rsa:2048 -nodes -days 365 -subj /CN=stand-in -keyout target/stub-key.pem -out target/stub-cert.pem \
    -addext subjectAltName=DNS:soap-service.example,DNS:webservice.example,DNS:ws.vendor.example,DNS:db.example,DNS:downloads.example 2> /dev/null
  keytool -importcert -noprompt -alias stand-in -file target/stub-cert.pem -keystore target/stub-trust.p12 -storepass changeit > /dev/null 2>&1
fi
python3 stubs/server.py 8642 target/stub-cert.pem target/stub-key.pem > target/stub.log 2>&1 &
server=$!
trap 'kill $server' EXIT
for i in $(seq 100); do (echo > /dev/tcp/127.0.0.1/8642) 2>/dev/null && break; sleep 0.1; done
"$@"
