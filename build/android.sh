#!/usr/bin/env bash
# Android build step run by Maven (antrun, generate-sources): unpacks the AARs that Maven copied to
# $OUT/aars, merges the manifests, links the resources with aapt into R sources and a resource APK,
# puts the AARs' classes on the class path and writes Robolectric's test_config.properties.
set -euo pipefail
app=com.callavio.premiereapp
aars="$OUT/aar"; gen="$OUT/generated-sources/r"
mkdir -p "$aars" "$gen" "$OUT/classes" "$OUT/test-classes/com/android/tools"
libs=(); res=(); pkgs=()
for f in "$OUT"/aars/*.aar; do
    name=$(basename "$f" .aar); dir="$aars/$name"
    [ -d "$dir" ] || unzip -qo "$f" -d "$dir"
    case "$name" in
        monitor-*|espresso-idling-resource-*) dest="$OUT/test-classes" ;;
        *) dest="$OUT/classes" ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$dest"; fi
    done
    libs+=("$dir/AndroidManifest.xml")
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"); fi
done
java -cp "$MERGER_CP" com.android.manifmerger.Merger --main src/main/AndroidManifest.xml \
    --libs "$(IFS=:; echo "${libs[*]}")" --property PACKAGE=$app \
    --log WARNING --out "$OUT/AndroidManifest.xml"
assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M "$OUT/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$gen" -F "$OUT/resources.ap_"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$OUT/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_custom_package=$app
PROPS
