#!/usr/bin/env bash
# Starts the program under Robolectric from the manifest's launcher and does the given steps.
# Usage: ./run.sh [step ...]   steps: click:<id>  item:<list id>:<n>  text:<id>=<text>  back  wait:<ms>
#                                     tap:<x>,<y>  allow  deny  pick:<file>[,<file>...]  open:<class>[?key=value&...]
# Environment: CATALOGUE_DIR=<folder> serves that folder as the catalogue and the inspiration feed (stubs/localserver);
#              PHOTOS_DIR=<folder> puts its pictures into the device's media store;
#              CAMERA_IMAGE=<file> is the picture that the (stand-in) camera sees.
# Screens go to target/screens/NN-<Screen>-<step>.png.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/screens
IFS=';'; steps="$*"; unset IFS
mvn -q -B -Prun test -Dsteps="$steps" -Dcatalogue.dir="${CATALOGUE_DIR:+$(cd "$CATALOGUE_DIR" && pwd)}" \
  -Dphotos.dir="${PHOTOS_DIR:+$(cd "$PHOTOS_DIR" && pwd)}" \
  -Dhostdevice.camera.image="${CAMERA_IMAGE:+$(cd "$(dirname "$CAMERA_IMAGE")" && pwd)/$(basename "$CAMERA_IMAGE")}"
