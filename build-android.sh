#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the classes of each AAR on the class path and makes R
# and the resource package with Debian's aapt (Maven itself cannot read .aar files).
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/tmp"
rm -rf "$T/aar-res" && mkdir -p "$T/aar-res"

# unpack AAR into-folder [res-too]: classes.jar and libs/*.jar into the folder; res/ kept aside
unpack() {
    local aar=$1 out=$2 name work
    name=$(basename "$aar" .aar)
    work="$T/aar-res/$name"
    mkdir -p "$work"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$work" 2>/dev/null || true
    for jar in "$work"/classes.jar "$work"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -q -o "$jar" -x "META-INF/*" -d "$out" 2>/dev/null || true; }
    done
    return 0
}

packages=()
for aar in "$T"/aar/main/*.aar; do
    unpack "$aar" "$T/classes"
    work="$T/aar-res/$(basename "$aar" .aar)"
    if [ -d "$work/res" ]; then
        # aapt v1 rejects the short <id name="x"/> form
        find "$work/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        pkg=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$work/AndroidManifest.xml" | head -n 1)
        # androidx.recyclerview keeps its own R.java from the sources
        [ -n "$pkg" ] && [ "$pkg" != androidx.recyclerview ] && packages+=("$pkg")
    fi
done
for aar in "$T"/aar/all/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

res_args=(-S src/main/res)
for dir in "$T"/aar-res/*/res; do
    [ -f "$T/aar/main/$(basename "$(dirname "$dir")").aar" ] && res_args+=(-S "$dir")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$FRAMEWORK" -A src/main/assets -J "$T/generated-sources/r" -F "$T/resources.ap_" \
    --extra-packages "$extra"

# Robolectric finds the app through this file on the test class path
base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.talsazo.unmillonen60sDemo
PROPS
