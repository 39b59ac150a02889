#!/bin/sh
# Unpacks the AAR dependencies (classes into classes/, test-only ones into test-classes/ of the
# build folder given as $1) and runs aapt over the app's and the AARs' resources.
set -e
t="$1"
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res="-S src/main/res"
extra=""
for aar in "$t"/aar/test/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/x/$name"
  mkdir -p "$dir"
  (cd "$dir" && unzip -qo "$aar")
  if [ -f "$t/aar/main/$name.aar" ]; then out="$t/classes"; else out="$t/test-classes"; fi
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$out" && unzip -qo "$jar")
  done
  [ "$out" = "$t/classes" ] || continue
  [ -d "$dir/res" ] && res="$res -S $dir/res"
  if [ -s "$dir/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    extra="$extra${extra:+:}$p"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  ${extra:+--extra-packages $extra} -J "$t/generated-sources/r" -F "$t/app.ap_"
