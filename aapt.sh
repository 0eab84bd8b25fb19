#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path (the test-only ones on the test class path), and has
# Debian's aapt make R and the resource package that Robolectric reads through
# com/android/tools/test_config.properties.
set -eu
cd "$(dirname "$0")"
t=target gen=target/generated-sources/r cfg=target/test-classes/com/android/tools
mkdir -p $gen $cfg target/classes
res=() pkgs=()
for aar in target/aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d" && unzip -q -o "$aar" -d "$d"
  out=target/classes
  case $d in *androidx.test*) out=target/test-classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d $out -x 'META-INF/*' || [ $? = 11 ]; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $gen \
  --extra-packages "$extra" -F $t/dg.ap_
here=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_custom_package=%s\n' \
  "$here/$t/dg.ap_" "$here/src/main/AndroidManifest.xml" "$here/src/main/assets" edu.melnovex.nursing.dg \
  > $cfg/test_config.properties
