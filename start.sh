#!/usr/bin/env bash
# Starts the game (the stand-in host) with the mod: console lines on standard input, files under ./run.
# Arguments go to the host (e.g. `apotheosis` reports Apotheosis as loaded).
set -euo pipefail
root="$(cd "$(dirname "$0")" && pwd)"
mvn -B -q -f "$root/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$root/target/classpath.txt" >&2
exec java -Xshare:off -Djava.system.class.loader=net.neoforged.fml.loading.mixin.MixinClassLoader \
    -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory \
    -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" net.neoforged.fml.loading.StandInHost "$@"
