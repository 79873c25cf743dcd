#!/usr/bin/env bash
# Starts the program under Robolectric from the manifest's launcher and does the given steps.
# Usage: ./run.sh [step ...]   steps: click:<id>  back  wait:<ms>  open:<class>[?key=value&...]
# Environment: CATALOGUE_DIR=<folder> serves that folder as the catalogue (stubs/localserver).
# Screens go to target/screens/NN-<Screen>-<step>.png.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/screens
IFS=';'; steps="$*"; unset IFS
mvn -q -B -Prun test -Dsteps="$steps" -Dcatalogue.dir="${CATALOGUE_DIR:+$(cd "$CATALOGUE_DIR" && pwd)}"
