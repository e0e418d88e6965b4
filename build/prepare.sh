#!/bin/bash
# Android part of the build, run by Maven at generate-sources (pom.xml):
# unpacks the AARs that copy-dependencies left in target/aars, puts their classes in
# target/classes, and has Debian's aapt make R and the resources apk that Robolectric loads.
set -e
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r $T/generated-res
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/generated-res/raw

res_args=()
packages=()
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar/$name
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    # unzip says 11 for a jar that holds nothing but META-INF.
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qqo "$jar" -d $T/classes -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
    done
    # AndroidX resources are left out: only the support library's stand beside the app's.
    case "$name" in androidx.*|com.google.firebase.*) continue ;; esac
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done

# Bulma's CSS and Vue's script, from their WebJars, become the raw resources bulma_min and vue_min.
cp "$(find $T/webjars -name bulma.min.css | head -1)" $T/generated-res/raw/bulma_min.css
cp "$(find $T/webjars -name vue.min.js | head -1)" $T/generated-res/raw/vue_min.js

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res -S $T/generated-res "${res_args[@]}" \
    -A src/main/assets \
    -I $FRAMEWORK \
    -J $T/generated-sources/r \
    --extra-packages "$extra" \
    -F $T/resources.ap_

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cyvibex.smartcity.palamos
PROPS
