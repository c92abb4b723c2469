#!/usr/bin/env bash
# Unpacks each AAR copied by maven-dependency-plugin: its classes.jar into the class output,
# its res/ for aapt; then aapt makes R (app, widgets and libraries) and the resource package.
set -euo pipefail
aars=$1 classes=$2 gen=$3 apk=$4
top=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$classes" "$gen"
res=() pkgs=(com.midenex.widget)
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  [ -d "$dir" ] || { mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"; }
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$apk" --extra-packages "$extra"
