#!/usr/bin/env bash
# Puts the AARs that Maven copied to <build dir>/aars on the class path (their classes.jar and
# libs/*.jar unpacked into <build dir>/classes) and makes R for the app and every library package
# with aapt. $1 is the build directory (target by default).
set -eu
cd "$(dirname "$0")/.."
T=${1:-target}; U=$T/aar-unpacked
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$U"; mkdir -p "$U" "$T/classes" "$T/generated-sources/r"
for f in "$T"/aars/*.aar; do
    [ -f "$f" ] || continue
    d=$U/$(basename "$f" .aar)
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"
    done
    # aapt v1 rejects <id name="x"/>
    if [ -d "$d/res/values" ]; then
        find "$d"/res/values* -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
    fi
    rm -f "$f"
done
res=(); pkgs=()
for d in "$U"/*/; do
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I "$FW" --extra-packages "$extra" -J "$T/generated-sources/r" -F "$T/resources.ap_"
# "picture.default.style" (PictureSelector) and the app's "picture_default_style" share one Java
# name in R: keep the first field of each name in each class.
for r in $(find "$T/generated-sources/r" -name R.java); do
    awk '/static final class/ { cls = $0 }
        /public static (final )?int(\[\])? [A-Za-z0-9_]+ *=/ {
            n = $0; sub(/ *=.*/, "", n); sub(/.* /, "", n)
            if ((cls SUBSEP n) in seen) next; seen[cls SUBSEP n] = 1
        }
        { print }' "$r" > "$r.tmp" && mv "$r.tmp" "$r"
done
