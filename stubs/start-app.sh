#!/bin/bash
# Starts the app as a device would (stubs/server/com/cinema/stub/AppHost.java): prosody if 127.0.0.1:5222 is not open
# (stubs/prosody/start.sh, stopped again at the end), then under Robolectric the stand-in server and the launcher
# activity, the clock running through splash and poster. Prints the text on the screen it reached and the screenshot's
# path. Extra arguments go to mvn (e.g. -Dstart.location=31.23,121.47 for a fix near another cinema).
set -u
cd "$(dirname "$0")/.."
mkdir -p target
if ! (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; then
	export PROSODY_DATA="${PROSODY_DATA:-$PWD/target/prosody}"
	bash stubs/prosody/start.sh || exit 1
	trap 'kill "$(cat "$PROSODY_DATA/prosody.pid")" 2>/dev/null' EXIT
fi
rm -f target/start-screen.txt target/start-screen.png
if ! mvn -B test -Dtest=com.cinema.stub.AppHost -Dsurefire.failIfNoSpecifiedTests=false "$@" > target/start-app.log 2>&1 \
		|| [ ! -f target/start-screen.png ]; then
	tail -n 60 target/start-app.log
	echo "start failed; log: target/start-app.log" >&2
	exit 1
fi
cat target/start-screen.txt
echo "screenshot: $PWD/target/start-screen.png"
