#!/usr/bin/env bash
# Compiles src/main/res with the androidx AARs' resources into the resource APK that Robolectric
# loads (target/resources.ap_), puts the AARs' classes on the class paths and writes the R classes
# of the androidx packages and of com.intelectiva.cargarguardar. The ids that the hand-written
# R.java files give are pinned through a public.xml made here from a first aapt pass.
set -euo pipefail
cd "$(dirname "$0")/.."
FW=$1
T=target
rm -rf $T/aar-res $T/res-app $T/generated-sources/r
mkdir -p $T/aar-res $T/classes $T/test-classes $T/generated-sources/r

S_ARGS=() PKGS=()
for aar in $T/aars/main/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-res/$n
  mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\/>/<item type="id" name="\1"\/>/g' {} +
    S_ARGS+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
for aar in $T/aars/test/*.aar; do
  n=$(basename "$aar"); [ -f "$T/aars/main/$n" ] && continue
  d=$T/aar-res/test-${n%.aar}; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/test-classes
done
rm -f $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF

cp -r src/main/res $T/res-app
link() { aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" -S $T/res-app "${S_ARGS[@]}" "$@"; }
link -F $T/pass1.ap_
aapt dump resources $T/pass1.ap_ > $T/pass1.txt
python3 build/pins.py $T/pass1.txt src/main/java/com/allelix/photosanta/R.java src/main/java/com/talrerel/fotos/viewport/R.java > $T/res-app/values/public.xml

first=${PKGS[0]}; extra=$(IFS=:; echo "${PKGS[*]:1}"):com.intelectiva.cargarguardar
link -F $T/resources.ap_ -m -J $T/generated-sources/r --custom-package "$first" --extra-packages "$extra"
aapt dump resources $T/resources.ap_ > $T/resources.txt
python3 build/pins.py --check $T/resources.txt $T/res-app/values/public.xml
