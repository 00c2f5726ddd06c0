#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar (their classes go to target/classes; those of
# target/aar-test, the tests' own, to target/test-classes), then has
# Debian's aapt make R for the app and for every library with res/, and the resource APK and
# test_config.properties that Robolectric reads.
set -e
B=$(cd "$(dirname "$0")" && pwd)
T=$B/target
RES=""
PKGS=""
mkdir -p $T/classes $T/generated-sources/r $T/assets $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
    d=${a%.aar}
    rm -rf $d && mkdir $d && (cd $d && jar xf $a)
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f $j ] && (cd $T/classes && jar xf $j)
    done
    if [ -d $d/res ]; then
        RES="$RES -S $d/res"
        PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
    fi
done
for a in $T/aar-test/*.aar; do
    [ -f $a ] && (cd $T/test-classes && jar xf $a classes.jar && jar xf classes.jar && rm classes.jar)
done
aapt package -f -m --auto-add-overlay -M $B/src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S $B/src/main/res $RES \
    --extra-packages ${PKGS#:} -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_merged_assets=$T/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.valvaza.digisaatwebview
END
