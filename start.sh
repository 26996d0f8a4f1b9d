#!/usr/bin/env bash
# Starts the mod in the stand-in launcher (README, "Start"). Build first with the README's command.
# The JVM flags stand in for the Java 8 that Minecraft 1.7.10 runs on: JRMCore's classes are
# patched without stack-map frames, and Gson 2.2.4 reflects on java.util.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
mkdir -p run && cd run
exec java -XX:+UnlockDiagnosticVMOptions -XX:-BytecodeVerificationRemote --add-opens java.base/java.util=ALL-UNNAMED \
    --add-opens java.base/java.lang=ALL-UNNAMED \
    -cp "../target/dbcadditions-1.0.jar:$(cat ../target/classpath.txt)" net.minecraft.launchwrapper.Launch .
