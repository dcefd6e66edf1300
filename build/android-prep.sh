#!/bin/bash
# Unpack AARs copied by maven-dependency-plugin, build class-path lists, run aapt (R.java + resource apk),
# and write Robolectric's test_config.properties. Run from the module base dir by exec-maven-plugin.
set -euo pipefail
T=target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
APP_PKG=com.welsalor.freeontour
EXTRA_APP_PKGS=com.welsalor.freeontour_v2
rm -rf $T/aar $T/generated-sources/r $T/android; mkdir -p $T/aar $T/generated-sources/r $T/android
: > $T/aar-main-cp.txt.tmp; : > $T/aar-test-cp.txt.tmp
RES_ARGS=(); PKGS=()
unpack() {  # $1 = dir of .aar files, $2 = list file
  for f in $(ls "$1"/*.aar 2>/dev/null | sort); do
    n=$(basename "$f" .aar); d=$T/aar/$n
    if [ ! -d "$d" ]; then
      mkdir -p "$d"; (cd "$d" && unzip -qo "../../../$f")
      # aapt (v1) compatibility of aapt2-era library resources:
      #  <id name="x"/> -> <item type="id" name="x"/>;  drop format= on references to android: attrs
      [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
        's{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g; s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)}{$1$2}g; s{(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g' {} +
      #  aapt (v1) needs ids declared before use inside a layout: turn @id/ into @+id/ in non-values XML
      [ -d "$d/res" ] && find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
      [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && echo "$d/res" >> $T/aar-res.txt
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      [ -n "$p" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ] && echo "$p" >> $T/aar-pkgs.txt
    fi
    [ -f "$d/classes.jar" ] && echo "$PWD/$d/classes.jar" >> "$2"
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && echo "$PWD/$j" >> "$2"; done
  done
  return 0
}
: > $T/aar-res.txt; : > $T/aar-pkgs.txt
unpack $T/aar-files/main $T/aar-main-cp.txt.tmp
cp $T/aar-main-cp.txt.tmp $T/aar-test-cp.txt.tmp
unpack $T/aar-files/test $T/aar-test-cp.txt.tmp
sort -u $T/aar-test-cp.txt.tmp -o $T/aar-test-cp.txt.tmp
paste -sd: $T/aar-main-cp.txt.tmp > $T/aar-main-cp.txt      # for kotlinc/javac
paste -sd, $T/aar-test-cp.txt.tmp > $T/aar-test-cp.txt      # for surefire additionalClasspathElements
for r in $(cat $T/aar-res.txt); do RES_ARGS+=(-S "$r"); done
EXTRA=$( (echo $EXTRA_APP_PKGS | tr : '\n'; sort -u $T/aar-pkgs.txt) | grep -vx "$APP_PKG" | paste -sd: )
mkdir -p $T/android/assets
[ -d src/main/assets ] && cp -r src/main/assets/. $T/android/assets/
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${RES_ARGS[@]}" -A $T/android/assets \
  -I "$FW" -J $T/generated-sources/r -F $T/android/resources.ap_ \
  --extra-packages "$EXTRA" > $T/android/aapt.log 2>&1 || { cat $T/android/aapt.log; exit 1; }
# Robolectric binary-resources configuration (read from the test class path)
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/android/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/android/assets
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(wc -l < $T/aar-test-cp.txt.tmp) AAR jars, $(wc -l < $T/aar-res.txt) res dirs, $(echo $EXTRA | tr : '\n' | wc -l) extra R packages"
