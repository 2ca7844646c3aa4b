#!/bin/bash
# Unpacks each AAR that Maven copied to target/aars, puts its classes on the class path, makes R
# for the app and each library with Debian's aapt, and writes Robolectric's test config.
set -e
T=target; rm -rf $T/aar $T/generated-sources/r; mkdir -p $T/aar $T/generated-sources/r $T/classes
RES=''; PKGS=''
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*'
  case $d in *support-compat*|*monitor*) continue;; esac
  [ -d $d/res ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)
  case $p in androidx.cardview|'') ;; *) PKGS="$PKGS:$p";; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages ${PKGS#:}
mkdir -p $T/test-classes/com/android/tools
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.zalnenex.humanperform\n' $PWD/$T/resources.ap_ $PWD/src/main/AndroidManifest.xml > $T/test-classes/com/android/tools/test_config.properties
