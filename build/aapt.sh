#!/usr/bin/env bash
# Unpacks the AARs that Maven resolved, puts their classes on the classpath and makes every R
# class and the resources package with one aapt run.
set -euo pipefail
t=target
mkdir -p $t/aars $t/classes $t/test-aar-classes $t/generated-sources/r
IFS=: read -r -a main <<< "$(cat $t/aar-classpath.txt)"
IFS=: read -r -a all <<< "$(cat $t/aar-test-classpath.txt)"
res=() pkgs=()
for aar in "${all[@]}"; do
    d=$t/aars/$(basename "$aar" .aar)
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    dest=$t/test-aar-classes
    if [[ " ${main[*]} " == *" $aar "* ]]; then
        dest=$t/classes
        [ -d "$d/res" ] && res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$dest" -x 'META-INF/*'
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
