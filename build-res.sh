#!/usr/bin/env bash
# Run by Maven (generate-sources): puts the classes of every AAR that copy-dependencies left in $1
# into the class output, and links the app's resources with the AARs' through Debian's aapt,
# writing R.java for the app and each library into target/generated-sources/r and the resource
# package Robolectric reads into target/resources.ap_.
set -euo pipefail
aars=$1 target=$2
base=$(cd "$(dirname "$0")" && pwd)
out=$target/aar
mkdir -p "$out" "$target/classes" "$target/generated-sources/r" "$target/assets"
res=() packages=()
for aar in "$aars"/*.aar; do
    dir=$out/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$target/classes" 2>/dev/null
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt1 takes ids in values files only as <item type="id">.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
        res+=(-S "$dir/res")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # The app keeps its own R for recyclerview (src/main/java/androidx/recyclerview/R.java).
        [ "$package" != androidx.recyclerview ] && packages+=("$package")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m -J "$target/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    --auto-add-overlay --extra-packages "$extra" -F "$target/resources.ap_"
