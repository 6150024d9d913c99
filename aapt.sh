#!/usr/bin/env bash
# Run by Maven before compiling: links src/main/res with the AARs' res through Debian's aapt, writes the
# libraries' R classes, and puts the AARs' classes on the class paths (Maven puts no AAR there).
set -euo pipefail
t=target; gen=$t/generated-sources/aapt
rm -rf $t/aar/x $gen; mkdir -p $gen $t/classes $t/test-classes
unpack() { # unpack AAR into-classes-dir
  local d=$t/aar/x/$(basename "$1" .aar) j
  mkdir -p $d; unzip -qo "$1" -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2"; done
  dir=$d
}
res=() pkgs=()
for a in $t/aar/main/*.aar; do
  unpack "$a" $t/classes
  [ -d $dir/res ] || continue
  # aapt1 knows neither <id name> in values nor API 31's android:lStar.
  find $dir/res -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[ ]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr name="android:lStar"[ ]*/>#<attr name="android_lStar" format="float"/>#g' {} +
  res+=(-S $dir/res)
  [ -s $dir/R.txt ] && pkgs+=($(grep -o 'package="[^"]*"' $dir/AndroidManifest.xml | head -1 | cut -d'"' -f2))
done
for a in $t/aar/test/*.aar; do # the test scope repeats the app's AARs
  [ -f $t/aar/main/$(basename $a) ] || unpack "$a" $t/test-classes
done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $gen -F $t/resources.ap_
# The app's R is src/main/java/com/peldeza/vcamera/R.java, pinned by res/values/public.xml.
rm $gen/com/peldeza/vcamera/R.java
