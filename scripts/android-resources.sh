#!/usr/bin/env bash
# Unpacks the support library's AARs (classes into target/classes, res/ for aapt)
# (the tests' AARs' classes into target/aar-test/classes)
# and makes the resource APK and every R class with one aapt call.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/r"
res_args=()
packages=()
for aar in "$out"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/aar/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# AARs only the tests use (Robolectric's androidx.test): their classes go to target/aar-test/classes
mkdir -p "$out/aar-test/classes"
for aar in "$out"/aar-test/*.aar; do
    [ -e "$aar" ] || continue
    unzip -q -o -p "$aar" classes.jar > "$out/aar-test/classes.jar"
    unzip -q -o "$out/aar-test/classes.jar" -d "$out/aar-test/classes"
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -J "$out/generated-sources/r" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$out/resources.ap_"
# the app's own Manifest class (src/main/java) names its permissions; aapt's copy would clash with it
rm -f "$out/generated-sources/r/com/veldavo/povarenok/Manifest.java"
