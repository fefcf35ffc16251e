#!/bin/bash
# Starts prosody in the background with stubs/prosody/prosody.cfg.lua and waits until 127.0.0.1:5222 accepts.
# Data folder: $PROSODY_DATA, else target/prosody under the current folder. Stop: kill "$(cat "$PROSODY_DATA/prosody.pid")".
set -e
CFG="$(cd "$(dirname "$0")" && pwd)/prosody.cfg.lua"
PROSODY_DATA="${PROSODY_DATA:-$(pwd)/target/prosody}"
export PROSODY_DATA
mkdir -p "$PROSODY_DATA/certs"
nohup prosody -F --config "$CFG" > "$PROSODY_DATA/stdout.log" 2>&1 &
i=0
until (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; do
	i=$((i + 1))
	if [ "$i" -gt 100 ]; then
		echo "prosody did not open 127.0.0.1:5222; see $PROSODY_DATA" >&2
		exit 1
	fi
	sleep 0.1
done
echo "prosody up on 127.0.0.1:5222 (data: $PROSODY_DATA)"
