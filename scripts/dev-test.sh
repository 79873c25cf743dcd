#!/usr/bin/env bash
# Developer check: copies the tree to /tmp/h-NAME, puts every file that compiles into that copy's
# build (scripts/compute-excludes.py --write), then runs `mvn -B <args>` there (default: test).
# Lets several people run Maven at once without sharing target/.
set -euo pipefail
NAME=$1; shift
SRC=$(cd "$(dirname "$0")/.." && pwd)
DST=/tmp/h-$NAME/tree
mkdir -p "$DST"
rsync -a --delete --exclude target --exclude .git "$SRC"/ "$DST"/
cd "$DST"
rm -rf target/aars target/aar
mvn -q -B -o generate-sources >/dev/null 2>&1 || mvn -q -B generate-sources
[ -f target/cp.txt ] || mvn -q -B -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null
scripts/dev-compile.sh "/tmp/h-$NAME/dev" >/dev/null || true
python3 scripts/compute-excludes.py --out "/tmp/h-$NAME/dev" --write
python3 scripts/prune-tests.py "/tmp/h-$NAME/dev"
if grep -q '<exclude>velderex/photomixer/photoeditor/collagemaker/PhotoBaseApplication.java</exclude>' pom.xml; then
  echo "dev-test: PhotoBaseApplication does not compile yet: this copy runs with a plain Application" >&2
  sed -i 's|android:name=".PhotoBaseApplication"||' src/main/AndroidManifest.xml
fi
mvn -B -o "${@:-test}"
