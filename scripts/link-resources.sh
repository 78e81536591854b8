#!/usr/bin/env bash
# Build step (run by maven-antrun in generate-sources): unpacks the AARs that Maven copied to
# target/deps, links the app's resources with them through Debian's aapt into R classes and
# target/app.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf "$T/aar" "$T/generated-sources/r" "$T/assets"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/assets" "$T/test-classes/com/android/tools"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"
res_args=() pkgs=()
for aar in "$T"/deps/*.aar; do
  d="$T/aar/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -x 'META-INF/*' -d "$T/classes" || [ $? -eq 11 ]
  done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -A "$T/assets" -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
  ${extra:+--extra-packages "$extra"} -F "$T/app.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=com.obrilio.batak
PROPS
