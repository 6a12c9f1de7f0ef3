#!/usr/bin/env bash
# The Android part of the build that Maven has no plugin for (called by pom.xml, generate-sources):
# puts each unpacked AAR's classes on the class path (into the build's classes folders), merges the
# AARs' resources with the app's through Debian's aapt, which writes R for the app and for each library
# package, and the resources APK that Robolectric reads, and tells Robolectric where these are.
# Usage: android-res.sh <project dir> <build dir>
set -euo pipefail
base=$1; out=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "aapt and android-framework-res are needed (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

classes_of() { # AAR folders -> their classes.jar and libs/*.jar unpacked into a class folder
  local into=$1; shift; mkdir -p "$into"
  for aar in "$@"; do
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$into" && jar xf "$jar")
    done
  done
  rm -rf "$into/META-INF/MANIFEST.MF"
}
shopt -s nullglob
for aar in "$out"/aars/*.aar "$out"/test-aars/*.aar; do # unpack each AAR that Maven copied
  dir=${aar%.aar}; [ "$dir" -nt "$aar" ] || { rm -rf "$dir"; mkdir -p "$dir"; (cd "$dir" && jar xf "$aar"); }
done
classes_of "$out/classes" "$out"/aars/*/
classes_of "$out/test-classes" "$out"/test-aars/*/

res=(-S "$base/src/main/res"); packages=()
for aar in "$out"/aars/*/; do
  [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ] || continue
  res+=(-S "$aar/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$out/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$framework" \
  -J "$out/generated-sources/r" ${extra:+--extra-packages "$extra"} -F "$out/resources.ap_"
rm -f "$out/generated-sources/r/com/evlador/user/Manifest.java" # the project holds its own

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.evlador.user
PROPS
