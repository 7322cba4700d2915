#!/bin/bash
# Starts the chat server (prosody with stubs/chat/prosody.cfg.lua) in the background unless
# it already listens on 127.0.0.1:5222 (clients) and :5582 (console), then waits until it does.
# Clients must use TLS: the chat domain gets a self-signed certificate, and $D/trust.p12 holds it
# for the test JVM (javax.net.ssl.trustStore in pom.xml).
D=/tmp/drpower-prosody
if [ ! -f "$D/trust.p12" ]; then
  mkdir -p "$D/data"
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=messaging.example \
    -addext subjectAltName=DNS:messaging.example -keyout "$D/data/messaging.example.key" \
    -out "$D/data/messaging.example.crt" 2>/dev/null
  keytool -importcert -noprompt -alias messaging.example -file "$D/data/messaging.example.crt" \
    -keystore "$D/trust.p12" -storetype PKCS12 -storepass drpower >/dev/null
fi
up() { (exec 3<>/dev/tcp/127.0.0.1/5222 4<>/dev/tcp/127.0.0.1/5582) 2>/dev/null; }
up && exit 0
if ! command -v prosody >/dev/null; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq prosody >/dev/null
fi
mkdir -p "$D/data"
setsid prosody --config "$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua" >"$D/stdout.log" 2>&1 </dev/null &
for i in $(seq 1 100); do up && exit 0; sleep 0.1; done
echo "prosody did not start, see $D" >&2
exit 1
