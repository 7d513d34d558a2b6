#!/usr/bin/env bash
# The start command: bash tools/start.sh [STEPS-FILE]. Starts the stand-in server on loopback, points the app at it,
# opens the app from its launcher under Robolectric and runs the console's steps (from the file, else from stdin).
set -euo pipefail
cd "$(dirname "$0")/.."
stamp=target/test-classes/host/Start.class
if [ ! -f $stamp ] || [ -n "$(find src stubs pom.xml -newer $stamp -print -quit)" ]; then
  mkdir -p target
  echo "building (log: target/start-build.log) ..." >&2
  mvn -B -q test-compile > target/start-build.log 2>&1 || { tail -40 target/start-build.log >&2; exit 1; }
fi
[ -f target/start-cp.txt ] && [ target/start-cp.txt -nt pom.xml ] ||
  mvn -B -q dependency:build-classpath -DincludeScope=test -DexcludeTypes=aar -Dmdep.outputFile=target/start-cp.txt \
    > target/start-build.log 2>&1 || { tail -40 target/start-build.log >&2; exit 1; }
steps=${1:+$(readlink -f "$1")}
exec java -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=tools/hosts --add-opens=java.base/java.io=ALL-UNNAMED -Dsteps="$steps" \
  -cp "target/test-classes:target/classes:$(cat target/start-cp.txt)" host.Start
