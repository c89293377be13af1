#!/usr/bin/env bash
# Makes R and the resource apk with Debian's aapt: the app's res, the example's res and each aar's res;
# puts the aars' classes on the classpath and tells Robolectric where the resources are.
set -e
build=$1
mkdir -p "$build/classes" "$build/test-classes/com/android/tools" "$build/generated-sources/r"
res=(-S src/main/res)
[ -d example/res ] && res+=(-S example/res)
packages=()
for file in "$build"/aar/*.aar; do
    aar=${file%.aar}
    rm -rf "$aar" && mkdir -p "$aar" && (cd "$aar" && unzip -qo "$file")
    [ -f "$aar/classes.jar" ] || continue
    case "$aar" in
        */monitor) (cd "$build/test-classes" && unzip -qo "$aar/classes.jar") ;;
        *) (cd "$build/classes" && unzip -qo "$aar/classes.jar") ;;
    esac
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res+=(-S "$aar/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
    fi
done
rm -rf "$build"/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
    -J "$build/generated-sources/r" -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$build/resources.ap_"
cat > "$build/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$build/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.gensee.gtv
PROPS
