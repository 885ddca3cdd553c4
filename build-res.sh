#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the AAR dependencies onto the class path,
# compiles src/main/res with the AARs' resources through Debian's aapt v1 into R and a resource
# APK, and tells Robolectric where that APK and the manifest are.
set -euo pipefail
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/aar-res
mkdir -p $T/aar $T/aar-res $T/classes $T/generated-sources/r $T/test-config/com/android/tools

res_args=(-S src/main/res)
pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -qq -o "$jar" -x 'META-INF/*' -d $T/classes 2>/dev/null || [ $? = 11 ]
  done
  [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] || continue
  res=$T/aar-res/$name
  cp -r "$dir/res" "$res"
  # aapt v1 cannot read some of what newer AARs hold: fix a copy.
  rm -rf "$res"/*-v3[0-9]* "$res"/*-v[4-9][0-9]*
  find "$res" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e '/<declare-styleable/,/<\/declare-styleable>/ { /name="android:/ s#\s+format="[^"]*"##g }' \
    -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<fraction name="\1">\2%</fraction>#g' {} +
  fractions=$(grep -rhoE '<fraction name="[^"]*"' "$res" | sed -E 's/.*name="([^"]*)"/\1/' || true)
  for f in $fractions; do
    grep -rl "@dimen/$f\b" "$res" | xargs -r sed -i "s#@dimen/$f\b#@fraction/$f#g"
  done
  find "$res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  res_args+=(-S "$res")
  pkgs+=("$(grep -oE 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | sed -E 's/package="(.*)"/\1/')")
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" -I $FW \
  --extra-packages "$extra" -J $T/generated-sources/r -F $T/resources.apk

cat > $T/test-config/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.evnezo.android.remotix
EOF
