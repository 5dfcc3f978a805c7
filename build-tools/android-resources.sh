#!/bin/bash
# Unpacks the AAR dependencies, compiles the AIDL interfaces and makes R with Debian's aapt.
set -e
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-x $T/r $T/aidl
mkdir -p $T/aar-x $T/r $T/aidl $T/classes $T/test-classes/com/android/tools
res_args=()
packages=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-x/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
AIDL_ROOT=src/main/aidl
if [ -d $AIDL_ROOT ]; then
  find $AIDL_ROOT -name '*.aidl' | while read f; do
    if ! grep -q '^parcelable' "$f"; then aidl -I$AIDL_ROOT -I build-tools/aidl -o$T/aidl "$f"; fi
  done
fi
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/r --extra-packages "$extra" -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.fenrenix.webeecam
PROPS
