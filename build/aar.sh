#!/usr/bin/env bash
# Unpacks the AAR dependencies (copied into target/aars) into target/classes, and runs aapt once
# over the app's and the AARs' resources: it writes the R classes and target/resources.ap_, which
# Robolectric loads through test_config.properties. The AARs that only the tests use go into
# target/test-classes.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
[ -d stubs/libs/res ] && res+=(-S stubs/libs/res)
pkgs=com.mzxztech.ziyanshuyuanteacher
# R classes of the stand-in libraries (stubs/libs) that have resources
pkgs="$pkgs:com.androidadvance.topsnackbar:com.aspsine.irecyclerview:com.lzy.imagepicker"
for aar in "$T"/aars/*.aar; do
  dir="$T/aar/$(basename "$aar" .aar)"
  rm -rf "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -x 'META-INF/*' -d "$T/classes" || [ $? = 11 ]
  done
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && pkgs="$pkgs:$pkg"
done
for aar in "$T"/aars-test/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] && continue
  dir="$T/aar-test/$(basename "$aar" .aar)"
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" classes.jar -d "$dir"
  unzip -qq -o "$dir/classes.jar" -x 'META-INF/*' -d "$T/test-classes" || [ $? = 11 ]
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
PROPS
