#!/usr/bin/env bash
# Readies the Android libraries before Maven compiles: copies the AARs, merges their classes into
# target/aar/classes.jar and runs Debian's aapt over the app's and the libraries' resources, giving the
# R classes (target/aar/gen), the resource package and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
A=target/aar
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$A" && mkdir -p "$A/aars" "$A/classes" "$A/res" "$A/gen" "$A/test-config/com/android/tools"
mvn -q -B dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory="$A/aars"
packages=() ; resdirs=()
for aar in "$A"/aars/*.aar; do
  name=$(basename "$aar" .aar); dir="$A/res/$name"
  mkdir -p "$dir" && unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$A/classes" -x 'META-INF/*'
  # The old support library serves only Glide's class references; its resources stay out.
  case "$name" in support-*) continue ;; esac
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects <id name="…"/> in res/values.
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} +
    resdirs+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
(cd "$A/classes" && jar cf ../classes.jar .)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -M src/main/AndroidManifest.xml \
  -S src/main/res "${resdirs[@]}" -I "$FRAMEWORK" -J "$A/gen" -F "$A/resources.ap_"
cat > "$A/test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$A/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=activa.diort.com.suristream
PROPS
