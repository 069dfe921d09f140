#!/usr/bin/env bash
# Unpacks each AAR that Maven copied to target/aar (classes into the build output, res/ for aapt)
# and makes R and the resources file that Robolectric reads, with Debian's aapt.
set -e
cd target/aar
for a in *.aar; do
  d=${a%.aar}
  unzip -qo "$a" -d "$d"
  case $a in androidx.test*) out=test-classes ;; *) out=classes ;; esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "../$out"; fi
  if [ -d "$d/res" ]; then res="$res -S target/aar/$d/res"; fi
  if [ -s "$d/R.txt" ]; then packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"; fi
done
cd ../..
mkdir -p target/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/r -F target/resources.ap_ \
  --extra-packages "${packages#:}"
