#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their classes in
# target/classes, links the app's and their resources with Debian's aapt into target/res.apk
# and target/r (R classes), and tells Robolectric where they are.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-x r && mkdir -p aar-x r classes test-classes/com/android/tools
res= pkgs=
for a in aar/*.aar; do
  d=aar-x/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d classes
  if [ -d "$d/res" ]; then
    # aapt v1 refuses <id name="x"/> in values.xml.
    v=$d/res/values/values.xml
    [ -f "$v" ] && sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|' "$v"
    res="$res -S $d/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
  fi
done
app=$(cd .. && pwd)/src/main
aapt package -f -m --auto-add-overlay -J r -M "$app/AndroidManifest.xml" -S "$app/res" $res \
  --extra-packages "${pkgs#:}" -I /usr/share/android-framework-res/framework-res.apk -F res.apk
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.talralio.namanama\n' \
  "$PWD/res.apk" "$app/AndroidManifest.xml" > test-classes/com/android/tools/test_config.properties
