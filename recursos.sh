#!/usr/bin/env bash
# Resource step of the build (pom.xml runs it in generate-sources): unzips the AARs that Maven
# copied, puts their classes on the class path, builds the resource package with Debian's aapt
# and writes the settings that Robolectric reads.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
res=(); pkgs=()
for f in "$T"/aar/test/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/x/$n
  unzip -qo "$f" -d "$d"
  # Las AAR de las pruebas solo aportan clases a las pruebas.
  if [ -f "$T/aar/main/$n.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$dest" -x 'META-INF/*'
  if [ -f "$T/aar/main/$n.aar" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" --auto-add-overlay \
  -I /usr/share/android-framework-res/framework-res.apk -F "$T/myware.ap_" -J "$T/generated-sources/r" \
  -m --non-constant-id --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# Las clases R que el proyecto guarda se compilan tal cual.
rm -f "$T/generated-sources/r/com/melnelia/www/myware/R.java" "$T/generated-sources/r/androidx/recyclerview/R.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROP
android_resource_apk=$T/myware.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.melnelia.www.myware
PROP
