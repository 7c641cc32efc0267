#!/usr/bin/env bash
# Android build steps Maven has no plugin for. Run by the pom (generate-sources) with the build
# directory and Debian's framework-res.apk:
#  - unpacks each library .aar copied to <target>/aars/{main,test} by maven-dependency-plugin;
#    the classes of main aars go to target/classes, of test aars to target/test-classes, which
#    puts them on the compile and test classpaths;
#  - runs aapt over src/main/res and the aars' res: R.java for the app, info.commonutils and each
#    library package, and the resources apk (with src/main/assets) that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
root=$(cd "$(dirname "$0")/.." && pwd)
exploded=$target/aars/exploded
mkdir -p "$exploded" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
asset_args=()
packages=info.commonutils
for kind in main test; do
  dest=$target/classes
  [ "$kind" = test ] && dest=$target/test-classes
  for aar in "$target/aars/$kind"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$exploded/$(basename "$aar" .aar)
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    if [ "$kind" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
      # Library assets (the time picker's font) go into the apk beside the app's own.
      [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
      packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
  done
done

aapt package -f -m --auto-add-overlay \
  -I "$framework" \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" ${asset_args[@]+"${asset_args[@]}"} \
  -J "$target/generated-sources/r" \
  --extra-packages "$packages" \
  -F "$target/resources.ap_"

# The manifest too, so that Robolectric registers the receivers it declares.
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" "$root/src/main/AndroidManifest.xml" \
  > "$target/test-classes/com/android/tools/test_config.properties"
