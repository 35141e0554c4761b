#!/usr/bin/env bash
# Links src/main/res with the AARs' resources through Debian's aapt into the resource package
# Robolectric loads, writes the libraries' R classes, and unpacks the AARs' classes.jar into
# target/classes (Maven puts no AAR on a class path).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-res $T/generated-sources/r
mkdir -p $T/aar-res $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
python3 build/public_ids.py
libs=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    d=$T/aar-res/$name
    mkdir -p "$d"
    unzip -qo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
    if [ -d "$d/res" ]; then
        # aapt v1 takes <item type="id"> where libraries write <id>.
        find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        libs+=(-S "$d/res")
    fi
done
# framework-res.apk (API 29) predates foregroundServiceType="specialUse" (API 34): aapt links a copy without it.
sed 's/ android:foregroundServiceType="specialUse"//' src/main/AndroidManifest.xml > $T/AndroidManifest.xml
aapt package -m -f -M $T/AndroidManifest.xml -S src/main/res "${libs[@]}" --auto-add-overlay \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_ -J $T/generated-sources/r \
    --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.fragment:androidx.credentials:androidx.savedstate:androidx.lifecycle.viewmodel:androidx.lifecycle.runtime:androidx.viewpager2
# The app's own R classes are given in src/main/java.
rm -f $T/generated-sources/r/com/talmevan/calculator/R.java $T/generated-sources/r/androidx/recyclerview/R.java
mkdir -p $T/assets
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=com.talmevan.calculator
PROPS
