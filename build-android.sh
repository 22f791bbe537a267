#!/bin/bash
# Android's build steps without the Android Gradle plugin: unpacks each aar library's classes into
# target/classes and makes R (for the app and every library package) and the resource table
# target/resources.ap_ with Debian's aapt. Called by Maven: build-android.sh <target dir> <framework-res.apk>
set -e
T=$1
FRAMEWORK=$2
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
packages=com.torverel.jsbridge
resources=()
for aar in "$T"/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 reads neither aapt2's <id name=".."/> nor the API 31 attribute android:lStar
        find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' {} +
        resources+=(-S "$dir/res")
        packages=$packages:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res \
    "${resources[@]}" --extra-packages "$packages" -J "$T/generated-sources/r" -F "$T/resources.ap_"
