#!/usr/bin/env bash
# The Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# puts the classes of each unpacked AAR on the class path (target/classes), fetches the
# assets DataHelper maps from the npm registry, and has aapt make R (for the SDK, for the
# AARs that read their own R, and update.R for the UpdateAppUtils stand-in) and the
# packaged resources that Robolectric loads (test_config.properties names them).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=$PWD/src/main/AndroidManifest.xml
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/assets/static/js" "$T/npm" "$T/test-classes/com/android/tools"

res=()
pkgs=update
for file in "$T"/aars/*.aar; do
    aar=${file%.aar}
    [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes"
    # customactivityoncrash's res serves only its DefaultErrorActivity (AppCompat, left out)
    [ -s "$aar/R.txt" ] && [[ $aar != *customactivityoncrash* ]] || continue
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
    if [ -d "$aar/res" ]; then
        # this aapt knows ids only in their long form
        find "$aar/res" -name '*.xml' -path '*values*' -exec sed -i 's|<id name=\("[^"]*"\)/>|<item type="id" name=\1/>|g' {} +
        res+=(-S "$aar/res")
    fi
done

# asset <package@version> <file in the package> <asset name under static/js>
asset() {
    local dir="$T/npm/$1"
    if [ ! -d "$dir/package" ]; then
        mkdir -p "$dir"
        local tgz
        tgz=$(cd "$dir" && npm pack --silent "$1" | tail -n 1)
        tar -xzf "$dir/$tgz" -C "$dir"
    fi
    cp "$dir/package/$2" "$T/assets/static/js/$3"
}
asset vue@2.6.11 dist/vue.min.js vue.min.js
asset vue-router@3.5.2 dist/vue-router.min.js vue-router.min.js
asset axios@0.21.1 dist/axios.min.js axios.min.js
asset vuex@3.6.2 dist/vuex.min.js vuex.min.js
asset element-ui@2.8.2 lib/theme-chalk/index.css element-ui.css
asset element-ui@2.8.2 lib/index.js element-ui.js
asset iview@3.5.1 dist/styles/iview.css iview.css
asset iview@3.5.1 dist/iview.min.js iview.min.js
asset jquery@1.12.4 dist/jquery.min.js jquery.min.js
asset moment@2.29.1 min/moment-with-locales.min.js moment.min.js

aapt package -f -m --auto-add-overlay --extra-packages "$pkgs" \
    -M "$MANIFEST" -S src/main/res "${res[@]}" -A "$T/assets" -I "$FW" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_merged_assets=$T/assets
android_custom_package=com.fenrivan.sdk.phone
PROPS
