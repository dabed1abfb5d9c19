#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: sources.sh <basedir> <build dir> <excluded paths>
# Builds target/src-main, a tree of links to src/main/java without the files of the pom's exclude list
# (property excluded.sources: first-commit files that do not compile yet). kotlinc and javac compile that tree.
set -euo pipefail
BASE=$1; OUT=$2; EXCLUDED=$3
SRC="$BASE/src/main/java"; DST="$OUT/src-main"
rm -rf "$DST"; mkdir -p "$DST"
declare -A skip
# the first commit's androidx.cardview.R holds ids from another build: aapt writes that class instead
skip["androidx/cardview/R.java"]=1
for f in $EXCLUDED; do skip["$f"]=1; done
for f in $EXCLUDED; do
  if [ ! -f "$SRC/$f" ]; then echo "excluded.sources names a missing file: $f" >&2; exit 1; fi
done
cd "$SRC"
find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's#^\./##' | while read -r f; do
  if [ -z "${skip[$f]:-}" ]; then
    mkdir -p "$DST/$(dirname "$f")"
    ln -s "$SRC/$f" "$DST/$f"
  fi
done
