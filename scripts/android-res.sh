#!/bin/bash
# Puts the AARs' classes on the class path (target/classes) and makes R and the resources APK with aapt.
set -e
B="$1"; T="$B/target"
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
RES=(); PKGS=()
for f in $(tr ':' ' ' < "$T/aars.txt"); do
    d="$T/aars/$(basename "$(dirname "$(dirname "$(dirname "$f")")")")-$(basename "$f" .aar)"
    [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && jar xf "$f")
done
for a in "$T"/aars/*/; do
    if [ ! -e "$a.unpacked" ]; then
        for j in "$a"classes.jar "$a"libs/*.jar; do
            [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
        done
        touch "$a.unpacked"
    fi
    if [ -d "${a}res" ] && [ -n "$(ls -A "${a}res")" ]; then
        RES+=(-S "${a}res")
        PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${a}AndroidManifest.xml" | head -1)")
    fi
done
rm -rf "$T/classes/META-INF"
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" \
    -S "$B/src/main/res" "${RES[@]}" -I "$FW" --extra-packages "$EXTRA" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=velbeto.dribbbleapp
PROPS
