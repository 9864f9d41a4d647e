#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars (Maven puts no AAR on a
# class path): their classes.jar goes into target/classes (test-only ones into
# target/test-classes), their res/ into aapt, which writes R for the app and for each library.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources
RES_ARGS=()
PACKAGES=(android.jiang.com.library)
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    case "$name" in
        monitor-*|espresso-*|core-1*|runner-*|tracing-*|annotation-experimental-*|junit-1*) out=$T/test-classes ;;
        *) out=$T/classes ;;
    esac
    if [ ! -f "$dir/.done" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$out" -x "META-INF/*" >/dev/null
        done
        touch "$dir/.done"
    fi
    if [ -d "$dir/res" ] && [ "$out" = "$T/classes" ]; then
        RES_ARGS+=(-S "$dir/res")
        if [ -s "$dir/R.txt" ]; then
            PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
        fi
    fi
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
rm -rf $T/generated-sources/r.tmp
mkdir -p $T/generated-sources/r.tmp
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J $T/generated-sources/r.tmp \
    -M src/main/AndroidManifest.xml \
    -S src/main/res "${RES_ARGS[@]}" \
    --extra-packages "$EXTRA" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F $T/resources.ap_.tmp 2>&1 | grep -v "libpng warning" || true
[ -f $T/resources.ap_.tmp ] || { echo "aapt failed" >&2; exit 1; }
rm -rf $T/generated-sources/r
mv $T/generated-sources/r.tmp $T/generated-sources/r
mv $T/resources.ap_.tmp $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(cd $T && pwd)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=cn.alvarel.alvarel2cv3.wuxi
PROPS
