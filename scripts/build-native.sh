#!/usr/bin/env bash
# Builds each JNI library of src/main/cpp/<Name>/ into target/native/lib<Name>.so.
set -euo pipefail
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}
mkdir -p target/native
for dir in src/main/cpp/*/; do
  [ -d "$dir" ] || continue
  name=$(basename "$dir")
  so="target/native/lib$name.so"
  libs=""; [ -f "$dir/LIBS" ] && libs=$(cat "$dir/LIBS")
  if [ ! -f "$so" ] || [ -n "$(find "$dir" -newer "$so")" ]; then
    g++ -O2 -shared -fPIC -I"$JH/include" -I"$JH/include/linux" "$dir"/*.cpp $libs -o "$so"
  fi
done
