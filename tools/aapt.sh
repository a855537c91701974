#!/usr/bin/env bash
# Unpacks the AAR dependencies (their classes into target/classes, their res to aapt) and makes R
# for the app and each library with Debian's aapt, plus the resource apk and the config that
# Robolectric reads to find the app.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
aars="$target/aars"
unpacked="$target/aars-unpacked"
gen="$target/generated-sources/r"
classes="$target/classes"
mkdir -p "$unpacked" "$gen" "$classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name="$(basename "$aar" .aar)"
  dir="$unpacked/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  # Robolectric's androidx.test AARs are for the tests alone.
  case "$name" in androidx.test.*) into="$target/test-classes" ;; *) into="$classes" ;; esac
  if [ -f "$dir/classes.jar" ]; then
    mkdir -p "$into" && (cd "$into" && unzip -q -o "$dir/classes.jar")
  fi
  if [ "$into" = "$classes" ] && [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  [ "$into" = "$classes" ] && [ -n "$pkg" ] && packages+=("$pkg")
done
packages+=(com.jph.takephoto)
extra="$(IFS=:; echo "${packages[*]}")"

rm -rf "$gen"; mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -J "$gen" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$target/resources.ap_" \
  --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.zentadex.xmgjj.personal
PROPS
