#!/usr/bin/env bash
# Android build steps Maven has no plugin for: unpack the AARs onto the class path, compile the
# resources with Debian's aapt into an .ap_ for Robolectric (and R for the libraries), and build
# the synth stand-in under stubs/ into libfluidsynth.so.
# Usage: android.sh <build directory> <java home>
set -euo pipefail
out=$1
jdk=$2
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$out/classes" "$out/test-classes" "$out/native" "$out/generated-sources/aapt"

res_args=()
packages=()
for scope in main test; do
  dest=$out/classes
  [ "$scope" = test ] && dest=$out/test-classes
  for aar in "$out/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=$out/aar-unpacked/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest" -x 'META-INF/*'
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      res_args+=(-S "$dir/res")
    fi
    if [ "$scope" = main ] && [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

custom=${packages[0]}
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
  --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -A "$top/src/main/assets" \
  -F "$out/pianochordsmaster.ap_" -J "$out/generated-sources/aapt" \
  --custom-package "$custom" ${extra:+--extra-packages "$extra"}

gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" \
  -o "$out/native/libfluidsynth.so" "$top/stubs/fluidsynth.c"
