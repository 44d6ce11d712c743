#!/usr/bin/env bash
# Builds the llama-android stand-in as $1/libllama-android.so for this machine.
set -euo pipefail

out="${1:?usage: build.sh OUTPUT_DIR}"
here="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"

if [ -z "${JAVA_HOME:-}" ]; then
    javac_path="$(command -v javac)" || { echo "javac not found; set JAVA_HOME" >&2; exit 1; }
    dir="$(dirname "$(readlink -f "$javac_path")")"
    # Walk up from .../bin/javac to the directory that has include/jni.h.
    while [ "$dir" != "/" ] && [ ! -f "$dir/include/jni.h" ]; do
        dir="$(dirname "$dir")"
    done
    JAVA_HOME="$dir"
fi
if [ ! -f "$JAVA_HOME/include/jni.h" ]; then
    echo "jni.h not found under $JAVA_HOME/include" >&2
    exit 1
fi

mkdir -p "$out"
gcc -shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/libllama-android.so" "$here/llama_android.c"
echo "built $out/libllama-android.so"
