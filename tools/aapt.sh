#!/usr/bin/env bash
# Does the part of Android's build that Maven lacks: unpacks the AARs that Maven copied to
# target/aar (classes onto the class path, res into aapt), then has Debian's aapt make R.java for
# the app and every library package, and the resource apk (with the assets) that Robolectric reads.
# Usage: aapt.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/aar-x $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
    n=$(basename "$aar" .aar)
    d=$t/aar-x/$n
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    # Robolectric's own AARs belong to the tests only.
    case $n in androidx.test*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets -I "$1" -J $t/generated-sources/r --extra-packages "$extra" -F $t/resources.apk
