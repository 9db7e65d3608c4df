#!/bin/bash
# Builds the stand-ins of the embedded Node.js runtime into OUTDIR: libstremio-server.so (JNI glue
# running the machine's node, stremio_server.c) and an empty libnode.so (System.loadLibrary("node")).
# usage: bash stubs/node/build.sh OUTDIR
set -euo pipefail
out=$1
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$out"
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" -o "$out/libstremio-server.so" "$(dirname "$0")/stremio_server.c" -lpthread
gcc -shared -fPIC -x c -o "$out/libnode.so" /dev/null
