#!/usr/bin/env bash
# Puts the AARs that Maven copied to target/aar on the class paths (their classes.jar and libs/*.jar
# unpacked into target/classes, or target/test-classes for the test-only androidx ones), then lets
# Debian's aapt make R.java for the app, its two other packages and every AAR package, and the binary
# resources (target/resources.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res_args=() pkgs=()
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-x/$name"
  case "$name" in androidx.*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
  if [[ ! -d $dir ]]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && { unzip -qq -o "$jar" -x "META-INF/*" -d "$out" || [[ $? == 11 ]]; }
    done
  fi
  [[ $out == "$T/classes" ]] || continue
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [[ -n $pkg ]] && pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "com.ixnetro.match:com.example.administrator.cookman${pkgs[*]:+:${pkgs[*]}}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"
