#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin) before compiling: unpacks the AARs that
# maven-dependency-plugin copied, puts their classes on the class path, runs Debian's aapt to make
# R for the app and for each library with resources, and points Robolectric at the packed resources.
# Arguments: the AAR folder, the R source folder, the classes folder.
set -euo pipefail
aars=$1 rdir=$2 classes=$3
base=$(cd "$(dirname "$0")" && pwd)
target=$(dirname "$classes")
mkdir -p "$rdir" "$classes/com/android/tools"

res_args=() packages=()
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && (cd "$classes" && jar xf "$jar")
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 does not read <id name="X"/> in values files.
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$classes/META-INF/MANIFEST.MF"

apk="$target/resources.ap_"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$rdir" -F "$apk"

cat > "$classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.birdsounds.audiobunny
EOF
