#!/usr/bin/env bash
# Build step run by Maven (antrun): unpacks the AAR dependencies onto the class paths and links the
# app's resources with Debian's aapt2, writing the library R classes and target/resources.ap_.
# Usage: gen-res.sh main|test
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1 = main|test, $2 = class output folder
    mkdir -p "$T/aar/$1" "$2"
    for aar in "$T/aar-files/$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        [ "$1" = test ] && [ -d "$T/aar/main/$name" ] && continue
        [ -d "$T/aar/$1/$name" ] && [ "$T/aar/$1/$name" -nt "$aar" ] && continue
        unzip -qo "$aar" -d "$T/aar/$1/$name"
        [ -f "$T/aar/$1/$name/classes.jar" ] && unzip -qo "$T/aar/$1/$name/classes.jar" -d "$2"
        for jar in "$T/aar/$1/$name"/libs/*.jar; do
            [ -e "$jar" ] && unzip -qo "$jar" -d "$2"
        done
        touch "$T/aar/$1/$name"
    done
}

if [ "$1" = test ]; then
    unpack test "$T/test-classes"
    mkdir -p "$T/test-classes/com/android/tools" "$T/assets"
    cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=stream.fantasyradio.player
PROPS
    exit 0
fi

unpack main "$T/classes"
if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$T/aar/main" -newer "$T/resources.ap_" | head -n 1)" ]; then
    exit 0
fi

rm -rf "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/res-flat" "$T/generated-sources/r" "$T/fwstub/res/values"
aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"
overlays=()
packages=()
for dir in "$T/aar/main"/*/; do
    name=$(basename "$dir")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        aapt2 compile --dir "$dir/res" -o "$T/res-flat/$name.zip"
        overlays+=(-R "$T/res-flat/$name.zip")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# framework-res.apk (API 29) lacks android:attr/lStar (API 31), which androidx.core uses: a stub
# of the android package holds that one attribute, with the id it has on SDK 35.
cat > "$T/fwstub/AndroidManifest.xml" <<XML
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > "$T/fwstub/res/values/public.xml" <<XML
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M "$T/fwstub/AndroidManifest.xml" -S "$T/fwstub/res" -I "$FRAMEWORK" -F "$T/fwstub/fwstub.apk"

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt2 link -o "$T/resources.ap_" -I "$FRAMEWORK" -I "$T/fwstub/fwstub.apk" \
    --manifest src/main/AndroidManifest.xml "$T/res-flat/app.zip" "${overlays[@]}" --auto-add-overlay \
    --java "$T/generated-sources/r" --extra-packages "$extra" --non-final-ids

# src/main/java holds the app's own R class; the ids aapt2 gives must be the ones it names.
generated="$T/generated-sources/r/stream/fantasyradio/player/R.java"
for id in launcher_background=0x7f020004 ic_launcher_foreground=0x7f040006 ic_launcher=0x7f080000 \
    ic_launcher_round=0x7f080001 Theme_FantasyRadio=0x7f0a000e; do
    if ! grep -q "int ${id%%=*}=${id#*=};" "$generated"; then
        echo "resource id drift: ${id%%=*} is not ${id#*=}" >&2
        grep "${id%%=*}" "$generated" >&2 || true
        exit 1
    fi
done
rm "$generated"
