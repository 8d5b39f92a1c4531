#!/usr/bin/env bash
# Android build steps that Maven has no plugin for here; run by exec-maven-plugin in generate-sources.
# Usage: prepare.sh <target dir> <java home>
set -euo pipefail
target=$1
java_home=$2
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"

# AARs: their classes.jar onto the class path (androidx.test's monitor for the tests only).
for aar in "$target"/aars/*.aar; do
  dest="$target/classes"
  case "$(basename "$aar")" in monitor-*) dest="$target/test-classes" ;; esac
  tmp=$(mktemp -d)
  unzip -q -o "$aar" classes.jar -d "$tmp"
  unzip -q -o "$tmp/classes.jar" -d "$dest"
  rm -rf "$tmp"
done

# Assets: the project's own, merged into one folder that aapt and Robolectric both read.
[ -d src/main/assets ] && cp -r src/main/assets/. "$target/assets/"

# Dictionaries for util.Solver and the bot, from Debian's word lists; made again when the script changes.
dicts="$target/assets/dictionaries"
if [ ! -f "$dicts/botwords_it.txt" ] || [ src/build/wordlists.py -nt "$dicts/botwords_it.txt" ]; then
  python3 src/build/wordlists.py "$dicts"
fi

# librumbleapi, the native dictionary that util.Solver loads (java.library.path = target/native).
mkdir -p "$target/native"
gcc -shared -fPIC -O2 -I"$java_home/include" -I"$java_home/include/linux" -o "$target/native/librumbleapi.so" src/main/jni/*.c

# Resources: R for the app's packages, and the resource table Robolectric loads.
aapt package -f -m -0 jet -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res \
  -A "$target/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
  --custom-package se.galvolin.rumble --extra-packages se.galvolin.nativemodules.notification

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$(realpath "$target/resources.ap_")
android_merged_manifest=$(realpath src/main/AndroidManifest.xml)
android_merged_assets=$(realpath "$target/assets")
PROPS
