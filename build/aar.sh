#!/usr/bin/env bash
# Unpacks the AndroidX/material AARs that Maven resolved (target/aars*.txt, written by
# maven-dependency-plugin build-classpath) into the class folders, and runs Debian's aapt once to
# make R for the app and every library plus the resource APK that Robolectric reads.
set -euo pipefail
t=${1:-target}
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/aapt" "$t/generated-sources/aapt"

unpack() { # list-file class-dir
  local list=$1 out=$2
  [ -s "$list" ] || return 0
  { tr ':' '\n' < "$list"; echo; } | while read -r aar; do
    [ -n "$aar" ] || continue
    local name dir
    name=$(basename "$aar" .aar); dir="$t/aar/$name"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      # core 1.9's colour state lists name android:lStar (API 31), which API 29's aapt lacks
      [ -d "$dir/res" ] && grep -rl 'name="android:lStar"' "$dir/res" 2>/dev/null | while read -r f; do
        sed -i 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|' "$f"; done || true
    fi
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out" -x 'META-INF/MANIFEST.MF'
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out" -x 'META-INF/MANIFEST.MF'; done
    echo "$dir"
  done
}
unpack "$t/aars.txt" "$t/classes" > "$t/aar-dirs.txt"
unpack "$t/aars-test.txt" "$t/test-classes" > /dev/null

stamp="$t/aapt/resources.ap_"
if [ -f "$stamp" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml -newer "$stamp" | head -1)" ]; then
  exit 0
fi
res=(-S src/main/res); pkgs=()
while read -r dir; do
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done < "$t/aar-dirs.txt"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/aapt" \
  --output-text-symbols "$t/aapt" --extra-packages "$extra" -F "$stamp"
