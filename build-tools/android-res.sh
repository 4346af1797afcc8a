#!/usr/bin/env bash
# Compiles the app's resources with Debian's aapt against Debian's framework-res.apk (API 29):
#   android-res.sh <app basedir> <app build dir> <app package> <android-libs build dir> [more R packages, :-separated]
# Output: <build>/generated-sources/r/       R.java of the app and of every AAR package (same ids)
#         <build>/android/resources.ap_      binary resources + manifest + assets, for Robolectric
#         <build>/android/assets/            src/main/assets, plus the maps SDK's offline data
#                                            (stubs/data/mapsdk) as assets/mpofflinedata/
#         <build>/test-classes/com/android/tools/test_config.properties  (Robolectric binary mode)
# Needs Debian packages aapt and android-framework-res.
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3; LIBS=$4; MORE=${5:-}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "android-res.sh: aapt missing (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FW" ] || { echo "android-res.sh: $FW missing (apt-get install android-framework-res)" >&2; exit 1; }
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$OUT/generated-sources/r
APK=$OUT/android
rm -rf "$GEN" "$APK"; mkdir -p "$GEN" "$APK/assets" "$OUT/test-classes/com/android/tools"

# -S order is precedence (left wins, later ones are overlays): app first, then AARs in Maven's order
S_ARGS=(-S "$RES")
while read -r d; do [ -n "$d" ] && S_ARGS+=(-S "$d"); done < "$LIBS/aar-res-dirs.txt"
EXTRA=$( (cat "$LIBS/aar-packages.txt"; echo "$MORE" | tr ':' '\n') | grep -v '^$' | grep -vxF "$PKG" | sort -u | paste -sd: -)
# Assets: the app's own, then the maps SDK's offline data where its loaders read it
# (OfflineModeHelper.OFFLINE_DATA_DIR = "mpofflinedata/")
[ -d "$ASSETS" ] && cp -R "$ASSETS/." "$APK/assets/"
MAPSDK_DATA=$BASE/stubs/data/mapsdk
[ -d "$MAPSDK_DATA" ] && mkdir -p "$APK/assets/mpofflinedata" && cp "$MAPSDK_DATA"/* "$APK/assets/mpofflinedata/"
A_ARG=(); [ -n "$(ls -A "$APK/assets")" ] && A_ARG=(-A "$APK/assets")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${S_ARGS[@]}" "${A_ARG[@]}" -I "$FW" \
  -J "$GEN" -F "$APK/resources.ap_" ${EXTRA:+--extra-packages "$EXTRA"}

cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_merged_resources=$RES
android_merged_assets=$APK/assets
android_resource_apk=$APK/resources.ap_
android_custom_package=$PKG
PROPS
echo "android-res.sh: R for $PKG + $(echo "$EXTRA" | tr ':' '\n' | grep -c .) library packages, $APK/resources.ap_"
