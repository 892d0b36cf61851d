#!/usr/bin/env bash
# Run by Maven (generate-sources). Turns the AARs that dependency:copy-dependencies put in
# target/aars into what javac, surefire and Robolectric need:
#   - each AAR unpacked in target/aar/<groupId.artifactId-version>/
#   - its classes.jar (+ libs/*.jar) extracted into target/classes (androidx.test.* ones: target/test-classes)
#   - aapt: R.java for the app and every library package, and target/resources.ap_ (binary resources)
#   - target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
B=$(cd "$(dirname "$0")/.." && pwd); T=$B/target; M=$B/src/main/AndroidManifest.xml
PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$M")
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null && [ -f "$FRAMEWORK_RES" ] ||
  { echo "need: apt-get install -y aapt android-framework-res" >&2; exit 1; }
x() { mkdir -p "$2"; if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

rm -rf "$T/aar" "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(); pkgs=()
for f in "$T"/aars/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar/$n; x "$f" "$d"
  case $n in
    androidx.test*) out=$T/test-classes ;;
    *) out=$T/classes
       [ -d "$d/res" ] && res+=(-S "$d/res")
       pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")") ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && x "$j" "$out"; done
done
rm -rf "$T/classes/META-INF" # classes.jar manifests

assets=(); [ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
extra=$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)
set -x
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$M" -I "$FRAMEWORK_RES" -S "$B/src/main/res" "${res[@]}" "${assets[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
{ set +x; } 2>/dev/null
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$M
android_resource_apk=$T/resources.ap_
android_custom_package=$PKG
P
