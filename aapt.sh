#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources.
#  - unzips the AARs that maven-dependency-plugin copied to target/aar-files/{main,all}, their classes
#    into target/classes (test-only AARs into target/test-classes)
#  - runs Debian's aapt v1: R.java for the app, its other R packages and every library, and a resources
#    apk with the assets, which Robolectric reads through com/android/tools/test_config.properties
# Usage: aapt.sh <basedir> <build-dir>
set -euo pipefail
BASE="$1"; OUT="$2"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.alvilix.androiditwt
PKGS=com.alvilix.moreapps:com.galvivia.captchadialog
AARS="$OUT/aars"
GEN="$OUT/generated-sources/aapt"

rm -rf "$GEN" "$AARS"
mkdir -p "$GEN" "$AARS" "$OUT/classes" "$OUT/test-classes/com/android/tools"

unpack() {  # $1 = aar file, $2 = classes dir
  local n; n=$(basename "$1" .aar)
  mkdir -p "$AARS/$n"; unzip -qo "$1" -d "$AARS/$n"
  [ -f "$AARS/$n/classes.jar" ] && unzip -qo "$AARS/$n/classes.jar" -d "$2" -x "META-INF/*" 2>/dev/null || true
  for j in "$AARS/$n"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x "META-INF/*" 2>/dev/null || true; done
  return 0
}

res_args=(-S "$BASE/src/main/res")
for a in "$OUT"/aar-files/main/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar); unpack "$a" "$OUT/classes"
  [ -d "$AARS/$n/res" ] && res_args+=(-S "$AARS/$n/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$AARS/$n/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS:$p"
done
for a in "$OUT"/aar-files/all/*.aar; do
  [ -f "$a" ] || continue
  [ -f "$OUT/aar-files/main/$(basename "$a")" ] && continue   # test-only AARs
  unpack "$a" "$OUT/test-classes"
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -A "$BASE/src/main/assets" \
  -I "$FRAMEWORK" \
  --extra-packages "$PKGS" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
PROPS
