#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks each aar that copy-dependencies put in target/aar, puts
# its classes into target/classes (so they are on the compile and test classpath), and lets aapt
# make R (into $1) and the resource apk from the app's res/ and the aars' non-empty res/.
set -e
mkdir -p target/classes "$1"
res=''
for a in target/aar/*.aar; do
  d="${a%.aar}"
  mkdir -p "$d"
  (cd "$d" && jar xf "../$(basename "$a")")
  if [ -f "$d/classes.jar" ]; then (cd target/classes && jar xf "../../$d/classes.jar"); fi
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then res="$res -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J "$1" -F target/resources.ap_ \
  --extra-packages android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.transition
