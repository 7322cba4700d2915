#!/bin/bash
# Unpacks the aars that Maven copied to target/aar, runs Debian's aapt over the app's resources
# and theirs (making R and target/resources.ap_), puts the aars' classes on the classpath and
# writes the config that tells Robolectric where the manifest and resources are.
set -e
cd "$(dirname "$0")/../.."
ROOT=$(pwd)
T=${1:-$ROOT/target}
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
RES=()
PKGS=()
for aar in "$T"/aar/*.aar; do
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "$aar"); fi
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && jar xf "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$T/classes" && jar xf "$j"); done
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && PKGS+=("$p")
done
# aars that only the tests use (androidx.test for Robolectric) go on the test classpath
for aar in "$T"/aar-test/*.aar; do
  [ -f "$T/aar/$(basename "$aar")" ] && continue
  d="${aar%.aar}"
  if [ ! -d "$d" ]; then mkdir -p "$d" && (cd "$d" && jar xf "$aar"); fi
  [ -f "$d/classes.jar" ] && (cd "$T/test-classes" && jar xf "$d/classes.jar")
done
rm -rf "$T/classes/META-INF"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay ${EXTRA:+--extra-packages $EXTRA} \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.fenletix.drpower
CFG
