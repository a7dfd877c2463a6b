#!/usr/bin/env bash
# Builds what Android's build tools would: puts each .aar library's classes on the class path, runs Debian's
# aapt over the app's and the libraries' resources (R for the app and each library, and the binary
# resources), and writes the config through which Robolectric finds the app.
# Usage: build/android-resources.sh <build directory>
set -euo pipefail
out=$(readlink -f "$1")
app=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
[ -f "$framework" ] || { echo "missing $framework: apt-get install aapt android-framework-res" >&2; exit 1; }

mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=() packages=()
for aar in "$out"/aars/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out/classes"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# Test-only libraries (Robolectric's) go to the test class path.
for aar in "$out"/test-aars/*.aar; do
    if [ ! -f "$out/aars/${aar##*/}" ] && [ ! -d "${aar%.aar}" ]; then
        mkdir -p "${aar%.aar}" && unzip -qo "$aar" -d "${aar%.aar}"
        unzip -qo "${aar%.aar}/classes.jar" -d "$out/test-classes"
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$out/generated-sources/r" \
    -M "$app/src/main/AndroidManifest.xml" \
    -S "$app/src/main/res" "${res_args[@]}" \
    ${extra:+--extra-packages "$extra"} \
    -A "$app/src/main/assets" \
    -I "$framework" \
    -F "$out/resources.ap_"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$app/src/main/AndroidManifest.xml
android_merged_assets=$app/src/main/assets
android_custom_package=com.telrania.blendcollage
PROPS
