#!/bin/bash
# Called by Maven (exec-maven-plugin, generate-sources).
#  1. copies the AARs of aars.txt to target/aar-files, explodes them into target/aars/<name>/ and
#     unzips each classes.jar + libs/*.jar into target/classes
#     (test-only AARs from target/test-aar-files: classes into target/test-classes)
#  2. aapt (v1) over src/main/res + every AAR's res (overlays):
#     - target/generated-sources/r/**/R.java for com.ralteno and every library package that has resources
#     - target/resources.ap_  (binary resource apk for Robolectric)
#     - target/test-classes/com/android/tools/test_config.properties (Robolectric "build system API")
set -euo pipefail
BASE=$(cd "$(dirname "$0")" && pwd)
T="$BASE/target"
APP_PKG=com.ralteno
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST="$BASE/src/main/AndroidManifest.xml"
JETIFY_AARS='acra-*'   # AARs built against the old support library (case pattern)
GEN="$T/generated-sources/r"
APK="$T/resources.ap_"

uz() {  # unzip; exit code 11 only means "an -x pattern matched nothing"
  local rc=0; unzip -qq -o "$@" 2>/dev/null || rc=$?
  [ $rc -eq 0 ] || [ $rc -eq 11 ] || { echo "unzip failed ($rc): $*" >&2; return 1; }
}
explode() { # $1 = dir with *.aar, $2 = classes output dir
  local f d
  mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$T/aars/$(basename "$f" .aar)"
    if [ ! -d "$d" ] || [ "$f" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      uz "$f" -x 'jni/*' -d "$d"
      # aapt v1 can't read two aapt2-era constructs in library values: <id name=".."/> and
      # re-declared framework attrs (<attr format="dimension" name="android:translationX"/>)
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
          -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
          -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g' {} +
      fi
    fi
    # pre-androidx AARs (ACRA 4.9.2) reference android.support.*: unpack them separately and jetify
    local out="$2"
    case "$(basename "$f")" in
      $JETIFY_AARS) out="$d/jetified"; rm -rf "$out"; mkdir -p "$out"; JETIFY_DIRS+=("$out") ;;
    esac
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then uz "$j" -x 'META-INF/*' -d "$out"; fi
    done
  done
}
# the app's AARs (aars.txt) to target/aar-files, through a POM made here that excludes their dependencies
{
  echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
  echo '<groupId>aars</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
  grep -v '^#' "$BASE/aars.txt" | while IFS=: read -r g a v c; do
    echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version>${c:+<classifier>$c</classifier>}<type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
  done
  echo '</dependencies></project>'
} > "$T/aars-pom.xml"
mvn -q -B -f "$T/aars-pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies -DoutputDirectory="$T/aar-files"
JETIFY_DIRS=()
explode "$T/aar-files" "$T/classes"
explode "$T/test-aar-files" "$T/test-classes"
if [ ${#JETIFY_DIRS[@]} -gt 0 ]; then
  java -cp "$(ls "$T"/tools/asm-*.jar | paste -sd: -)" "$BASE/tools/Jetify.java" "${JETIFY_DIRS[@]}"
  for j in "${JETIFY_DIRS[@]}"; do cp -r "$j"/. "$T/classes/"; done
fi

res_args=(-S "$BASE/src/main/res")
pkgs=()
for f in "$T"/aar-files/*.aar; do
  d="$T/aars/$(basename "$f" .aar)"
  [ -d "$d/res" ] || [ -s "$d/R.txt" ] || continue   # no resources -> no R class needed
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then pkgs+=("$p"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

ASSETS="$T/assets"; rm -rf "$ASSETS"; mkdir -p "$ASSETS"
if [ -d "$BASE/src/main/assets" ]; then cp -r "$BASE/src/main/assets/." "$ASSETS/"; fi
# the in-app server's script is outside code: its stand-in (stubs/node/server.js) is the asset server.js
if [ -f "$BASE/stubs/node/server.js" ]; then cp "$BASE/stubs/node/server.js" "$ASSETS/"; fi
assets_args=(-A "$ASSETS")

rm -rf "$GEN"; mkdir -p "$GEN" "$T/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" "${res_args[@]}" "${assets_args[@]}" \
  --extra-packages "$extra" -J "$GEN" -F "$APK"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PKG
PROPS
echo "aapt: R.java for $APP_PKG + $(echo "$extra" | tr ':' '\n' | wc -l) library packages -> $APK"
