#!/usr/bin/env bash
# Builds the program and starts it: the stand-in loader loads every built mod (entrypoints and
# mixins), opens a flat world with one player and runs console lines beginning with / as that
# player's commands; "stop" or the end of input ends it. The game's working directory is run/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -Dmaven.test.skip=true package
mkdir -p run
cd run
exec java -javaagent:../stubs/target/stubs.jar -cp "$(cat ../start/target/classpath.txt)" net.fabricmc.loader.impl.Main
