#!/usr/bin/env bash
# Unpacks the aars that Maven copied (target/aars, target/test-aars), puts their classes on the
# classpath, then runs Debian's aapt to write R (the app's, com.umeng's and each aar's) and the
# resources .ap_ that Robolectric reads (named in com/android/tools/test_config.properties).
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
gen="$target/generated-sources/r"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$gen"
res_args=()
pkgs=(com.umeng)
unpack() { # aar folder, classes folder
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    dir="${aar%.aar}"
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' -d "$2"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" -A "$base/src/main/assets" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.dravoza
CONF
