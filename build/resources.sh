#!/usr/bin/env bash
# Builds the Android resources with Debian's aapt, as Gradle would: unpacks the AARs that Maven
# copied (their classes onto the class path, their res beside the app's), writes R.java and the
# resource apk, and the test config that Robolectric reads. Called by the pom: resources.sh TARGET
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
capacitor=$base/node_modules/@capacitor/android/capacitor/src/main
work=$target/aar/unpacked
rm -rf "$work" "$target/aar/res" "$target/assets" "$target/generated-sources/r"
mkdir -p "$work" "$target/aar/res" "$target/assets" "$target/generated-sources/r" \
  "$target/classes" "$target/test-classes/com/android/tools"

# classes.jar and libs/*.jar of each AAR into the given classes folder
unpack() {
  local aar=$1 into=$2 name
  name=$(basename "$aar" .aar)
  mkdir -p "$work/$name"
  unzip -qo "$aar" -d "$work/$name"
  for jar in "$work/$name/classes.jar" "$work/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$into"
  done
  true
}

packages=com.getcapacitor.android
res_args=(-S "$base/src/main/res" -S "$capacitor/res")
for aar in "$target"/aar/main/*.aar; do
  unpack "$aar" "$target/classes"
  name=$(basename "$aar" .aar)
  [ -d "$work/$name/res" ] || continue
  # This aapt knows API 29: folders for API 30 and above stay out, <id name=".."/> is written as an
  # item, and android:lStar (API 31) becomes a local float attr, which androidx.core reads as
  # R.styleable.ColorStateListItem_android_lStar.
  out=$target/aar/res/$name
  cp -r "$work/$name/res" "$out"
  find "$out" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  find "$out" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g' \
    -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
    -e 's#android:lStar=#app:android_lStar=#g' {} +
  res_args+=(-S "$out")
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)
done
for aar in "$target"/aar/test/*.aar; do
  [ -f "$aar" ] && unpack "$aar" "$target/test-classes"
done

cp -r "$capacitor/assets/." "$target/assets/"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"

# This aapt knows API 29: the manifest's android:usesPermissionFlags (API 31) stays out; the start
# gives the installed app that flag (BridgeHost).
sed -E 's# android:usesPermissionFlags="[^"]*"##' "$base/src/main/AndroidManifest.xml" > "$target/AndroidManifest.xml"
aapt package -f -m --auto-add-overlay \
  -M "$target/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  "${res_args[@]}" -A "$target/assets" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.garravan.privorio
PROPS
