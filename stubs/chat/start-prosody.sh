#!/bin/bash
# Starts the chat server (prosody with stubs/chat/prosody.cfg.lua) in the background unless
# it already listens on 127.0.0.1:5222 (clients) and :5582 (console), then waits until it does.
D=/tmp/drpower-prosody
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
