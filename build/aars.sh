#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go into target/aar-classes (for kotlinc, which does
# not see nested classes in its own output folder) and target/classes (for javac and the tests); their resources are
# linked with the app's by Debian's aapt, which writes R for com.welbemex.imodo and each AAR package, and the resource
# APK that Robolectric loads (named in com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar $T/aar-classes $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
res=() pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$a" -d "$d"
    if [ -f "$d/classes.jar" ]; then
      unzip -qo "$d/classes.jar" -d $T/aar-classes
      unzip -qo "$d/classes.jar" -d $T/classes
    fi
    # Debian's aapt predates the <id> tag of newer AARs: write those as <item type="id">
    [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(IFS=:; echo "${pkgs[*]}"):com.valrorio.meridian:com.assaabloy.mobilekeys.api
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${assets[@]}" \
  "${res[@]}" --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T/resources.ap_)
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.welbemex.imodo
PROPS
