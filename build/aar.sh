#!/usr/bin/env bash
# Android build step that Maven has no plugin for here (run by exec-maven-plugin at generate-sources,
# with the build directory as its argument):
# 1. each AAR that maven-dependency-plugin copied to target/aar gives its classes.jar (and libs/*.jar)
#    to the class path: unpacked into target/classes (androidx test AARs into target/test-classes);
# 2. one Debian aapt run over the app's res and every AAR's res generates R for the app and each
#    library package, and writes the resource APK that Robolectric reads;
# 3. com/android/tools/test_config.properties tells Robolectric where that APK and the manifest are.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "aapt and android-framework-res are needed (README)" >&2; exit 1; }

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case "$name" in
        androidx.test*) classes=$target/test-classes ;;
        *) classes=$target/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$classes" 2>/dev/null || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        packages+=("$pkg")
    fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zaldeto.dop
PROPS
