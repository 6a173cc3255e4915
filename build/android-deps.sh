#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into $1/aar, links the app's resources with the libraries'
# using Debian's aapt (framework-res of Android 10), and writes R sources, the resource package and
# Robolectric's test_config.properties. Called by android-deps/pom.xml with its target folder.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
x=$target/aar-x
mkdir -p "$x" "$target/classes" "$target/test-aar-classes" "$target/generated-sources/r"

for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  d=$x/$name
  [ -f "$d/.unpacked" ] && [ "$d/.unpacked" -nt "$aar" ] && continue
  rm -rf "$d"; mkdir -p "$d"
  unzip -q -o "$aar" -d "$d"
  case "$name" in monitor-*|espresso-idling-resource-*) out=$target/test-aar-classes ;; *) out=$target/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qq -o "$j" -d "$out" -x 'META-INF/*' 2>/dev/null || true
    # Kotlin finds a library's top-level functions (koin's androidContext, core-ktx's extensions)
    # through its META-INF/*.kotlin_module; ACRA finds its collectors and senders through
    # META-INF/services (no two AARs here share a service file).
    unzip -q -o "$j" 'META-INF/*.kotlin_module' 'META-INF/services/*' -d "$out" 2>/dev/null || true
  done
  # Rewrite what Debian's aapt does not link as it comes (see BUILD-NOTES.md).
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr) format="[^"]*" (name="android:[^"]+")#\1 \2#g' \
      -e 's#(<attr name="android:[^"]+") format="[^"]*"#\1#g' \
      -e '/name="android:lStar"/d' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  fi
  touch "$d/.unpacked"
done

# Packages whose code reads its own R: each AAR with a non-empty R.txt.
pkgs=com.wochuang.json
overlays=()
for d in "$x"/*/; do
  [ -s "$d/R.txt" ] || continue
  p=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && pkgs="$pkgs:$p"
  [ -d "$d/res" ] && overlays+=(-S "$d/res")
done

gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
assets=()
[ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${overlays[@]}" \
  -I "$framework" -J "$gen" --extra-packages "$pkgs" "${assets[@]}" \
  -F "$target/resources.ap_"

# core reads ColorStateListItem_android_lStar on SDK 31+ only; the attribute line was dropped above,
# so each R gets the field with the index of ColorStateListItem_lStar.
for r in $(grep -rl 'int ColorStateListItem_lStar = ' "$gen"); do
  sed -i -E 's/(public static int ColorStateListItem_lStar = ([0-9]+);)/\1 public static int ColorStateListItem_android_lStar = \2;/' "$r"
done

mkdir -p "$target/classes/com/android/tools"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.google.heatlive
PROPS
