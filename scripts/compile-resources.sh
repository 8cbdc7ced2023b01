#!/usr/bin/env bash
# Build step, run by Maven in generate-sources from the project folder: unpacks the AARs that the
# dependency plugin copied to target/aar, rewrites the spots of their res that Debian's aapt (aapt1)
# can't read, compiles src/main/res with the libraries' res into target/resources.ap_ (what
# Robolectric reads), writes the libraries' R classes and puts the AARs' classes on the class paths.
set -euo pipefail
framework_res=$1
target=$PWD/target

# $1: folder of AARs, $2: folder their classes go to; an AAR of the main ones is unpacked once
unpack() {
    for aar in "$target/aar/$1"/*.aar; do
        [ "$1" = test ] && [ -f "$target/aar/main/$(basename "$aar")" ] && continue
        dir=$target/aar/unpacked/$(basename "$aar" .aar)
        [ -d "$dir" ] || { mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"; }
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
        done
    done
}
mkdir -p "$target/classes" "$target/test-classes"
unpack main "$target/classes"
unpack test "$target/test-classes"

res_args=()
packages=()
for aar in "$target/aar/main"/*.aar; do
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    [ -d "$dir/res" ] || continue
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(grep -o ' package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)")
done

# The committed im/crisp/client/R.java stays: aapt writes the app's R into a library package.
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M src/main/AndroidManifest.xml -I "$framework_res" -S src/main/res "${res_args[@]}" \
    -J "$target/generated-sources/r" --custom-package androidx.core \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" \
    > "$target/test-classes/com/android/tools/test_config.properties"
