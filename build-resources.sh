#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AARs that Maven copied to
# target/aars, puts their classes on the class path (target/classes), links the app's and the
# libraries' resources with Debian's aapt against framework-res.apk into target/app.apk (assets
# included), writes R for the app and for each library whose classes use their own R, and the
# test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
APP=com.nornerio.android.icnh.simulado
rm -rf "$T/aar" "$T/generated-sources/r" "$T/app.apk"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
res_args=(-S src/main/res)
extra=()
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes"; done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -d "$dir/res" ] || continue
  # aapt1 knows resources up to the linked framework's API 29 and not aapt2's newer syntax.
  find "$dir/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\)' -exec rm -rf {} +
  find "$dir/res" -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+)%</dimen>#<item type="fraction" name="\1">\2%</item>#g' {} +
  for n in $(grep -rhoE '<item type="fraction" name="[^"]*"' "$dir/res" | cut -d'"' -f4); do
    grep -rl "@dimen/$n\b" "$dir/res" | xargs -r sed -i "s#@dimen/$n\b#@fraction/$n#g"
  done
  for f in $(grep -rlE '<attr (format="[^"]*" )?name="android:[A-Za-z]+"( format=)?' "$dir/res" || true); do
    sed -i -E -e 's#<attr name="(android:[A-Za-z]+)" format="[^"]*"#<attr name="\1"#g' \
      -e 's#<attr format="[^"]*" name="(android:[A-Za-z]+)"#<attr name="\1"#g' "$f"
  done
  res_args+=(-S "$dir/res")
  # R is generated for a library only when its classes refer to their own R; recyclerview's
  # R is checked in under src/main/java.
  if [ "$pkg" != "androidx.recyclerview" ] && [ -f "$dir/classes.jar" ] &&
     unzip -p "$dir/classes.jar" | grep -ac "${pkg//./\/}/R\\$" >/dev/null; then
    extra+=("$pkg")
  fi
done
# A forward @id/x to an id declared further down the same file is accepted by aapt1 as @+id/x.
for f in $(grep -rl '@id/' "$T/aar" --include='*.xml' || true); do sed -i 's#"@id/#"@+id/#g' "$f"; done
extra_pkgs=$(printf '%s\n' "${extra[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$T/generated-sources/r" --extra-packages "$extra_pkgs" -F "$T/app.apk"
# aapt's javadoc makes each R several times larger; drop it.
find "$T/generated-sources/r" -name R.java -exec perl -0pi -e 's#/\*\*.*?\*/##gs' {} +
mkdir -p "$T/classes/com/android/tools"
cat > "$T/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.apk
android_custom_package=$APP
EOF
