#!/usr/bin/env bash
# Developer check: compiles every source file (src/main/java and stubs/), ignoring the pom's
# exclude list, into OUT (default /tmp/dev-build) and writes javac's messages to OUT/errors.txt.
# Needs one `mvn generate-sources` first (AAR classes in target/classes, target/cp.txt).
set -uo pipefail
OUT=${1:-/tmp/dev-build}
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
rm -rf "$OUT/classes" "$OUT/r"; mkdir -p "$OUT/classes" "$OUT/r"
res_args=(); packages=(com.karumi.dexter)
for dir in target/aar/*; do
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$OUT/r" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$OUT/resources.ap_" > "$OUT/aapt.txt" 2>&1 || { cat "$OUT/aapt.txt"; exit 1; }
find src/main/java stubs "$OUT/r" -name '*.java' 2>/dev/null > "$OUT/sources.txt"
cp="$(ls target/aar/*/classes.jar target/aar/*/libs/*.jar 2>/dev/null | tr '\n' :)$(cat target/cp.txt)"
javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xmaxerrs 100000 -proc:none -XDshould-stop.ifError=FLOW -d "$OUT/classes" -cp "$cp" \
  @"$OUT/sources.txt" > "$OUT/errors.txt" 2>&1
echo "errors: $(grep -c ': error:' "$OUT/errors.txt")  (files with errors: $(grep ': error:' "$OUT/errors.txt" | cut -d: -f1 | sort -u | wc -l))"
