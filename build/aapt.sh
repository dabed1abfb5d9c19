#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources: aapt.sh <basedir> <build dir>
#  - unzips every copied .aar, puts its classes.jar (and libs/*.jar) into target/classes (test-only AARs: target/test-classes)
#  - runs Debian's aapt over the app's res/ plus every AAR's res/, writing R.java and a resources .ap_
set -euo pipefail
shopt -s nullglob
BASE=$1; OUT=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }

unaar() { # dir-of-.aar-files  unpack-dir  classes-dir
  if [ ! -d "$1" ]; then return 0; fi
  mkdir -p "$2" "$3"
  for f in "$1"/*.aar; do
    d="$2/$(basename "$f" .aar)/"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; unzip -qo "$f" -d "$d"
      # aapt2-only syntax that Debian's aapt (v1) rejects in AAR values:
      #   <id name="x"/>                          -> <item type="id" name="x"/>
      #   <attr format="..." name="android:foo"/>  -> <attr name="android:foo"/>  (format on a framework attr = redefinition)
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
          -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
      fi
      touch "$d"
    fi
    for j in "$d"classes.jar "$d"libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$3"; fi
    done
  done
}
unaar "$OUT/aar-files" "$OUT/aars" "$OUT/classes"
unaar "$OUT/test-aar-files" "$OUT/test-aars" "$OUT/test-classes"

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
for d in "$OUT"/aars/*/; do
  if [ -d "$d/res" ]; then RES_ARGS+=(-S "$d/res"); fi
  # a library needs its own R only if it declares resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    PKGS+=("$pkg")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")

# aapt (v1) rejects a layout's forward reference "@id/x" when x is only created by a later "@+id/x"
# (aapt2 allows it; material does it). Declare every id the libraries' R.txt list, as one extra overlay.
IDS="$OUT/aapt-ids/res/values"; mkdir -p "$IDS"
{ echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  cat "$OUT"/aars/*/R.txt 2>/dev/null | awk '$1=="int" && $2=="id" {print $3}' | sort -u \
    | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'; } > "$IDS/ids.xml"
RES_ARGS+=(-S "$OUT/aapt-ids/res")

mkdir -p "$OUT/generated-sources/r"
set -x  # echo the aapt command into the build log
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$OUT/generated-sources/r" \
  -F "$OUT/resources.ap_"
{ set +x; } 2>/dev/null
