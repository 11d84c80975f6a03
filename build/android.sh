#!/usr/bin/env bash
# The Android build steps Maven has no plugin for (run by exec-maven-plugin in generate-sources):
# unpack the AARs, generate R.java and resources.ap_ with aapt, point Robolectric at them and
# build native-lib with gcc.
set -euo pipefail
cd "$(dirname "$0")/.."
target=target
mkdir -p $target/test-manifest $target/classes $target/aar-x $target/generated-sources/r $target/test-classes/com/android/tools $target/jni

res_dirs=()
packages=()
for aar in $target/aar/*.aar; do
    dir=$target/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$dir" ]; then
        unzip -qo "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $target/classes
        for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $target/classes; done
        # aapt v1 rejects <id name=".."/> in newer AAR values.
        [ -d "$dir/res" ] && grep -rlZ '<id name=' "$dir/res" | xargs -0r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
    fi
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

# The test manifest adds the MediaStore stand-in the host lacks. Robolectric's PackageManager takes
# the package's providers from the manifest inside resources.ap_, so aapt packages this one (aapt
# wants the file named AndroidManifest.xml).
sed 's|</application>|<provider android:name="devicestubs.MediaStoreProvider" android:authorities="media" android:exported="true"/></application>|' \
    src/main/AndroidManifest.xml > $target/test-manifest/AndroidManifest.xml

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M $target/test-manifest/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $target/generated-sources/r -F $target/resources.ap_

cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/$target/test-manifest/AndroidManifest.xml
android_resource_apk=$PWD/$target/resources.ap_
PROPS

java_home=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o $target/jni/libnative-lib.so src/main/cpp/native-lib.c
