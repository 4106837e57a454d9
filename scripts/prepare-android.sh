#!/bin/bash
# Build step (Maven generate-sources): unpacks the Android libraries (AARs, the viewpagerindicator
# apklib), runs aapt over the app's and the libraries' resources, compiles the apklib's sources,
# builds the native stand-in library and writes Robolectric's resource config.
set -euo pipefail
BASE="$1"; TARGET="$2"; FRAMEWORK_RES="$3"
AARS="$TARGET/aars"; UNPACKED="$TARGET/aars-unpacked"; CLASSES="$TARGET/classes"
GEN="$TARGET/generated-sources/r"
mkdir -p "$UNPACKED" "$CLASSES" "$GEN" "$TARGET/test-classes/com/android/tools"

RES_ARGS=(); PACKAGES=(com.zaltatro.fanxing.core)
for aar in "$AARS"/*.aar; do
    name=$(basename "$aar" .aar); dir="$UNPACKED/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$CLASSES" -x 'META-INF/*' || [ $? -eq 11 ]
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES_ARGS+=(-S "$dir/res")
        PACKAGES+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

VPI="$UNPACKED/viewpagerindicator"
if [ ! -d "$VPI" ]; then
    mkdir -p "$VPI" && unzip -qo "$AARS"/com.viewpagerindicator.library-*.apklib -d "$VPI"
fi
RES_ARGS+=(-S "$VPI/res"); PACKAGES+=(com.viewpagerindicator)

EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
    $( [ -d "$BASE/src/main/assets" ] && echo -A "$BASE/src/main/assets" ) \
    -I "$FRAMEWORK_RES" -J "$GEN" -F "$TARGET/resources.ap_" --extra-packages "$EXTRA"

# The apklib's sources compile against the public API stub jar (see android-build.md).
if [ ! -f "$CLASSES/com/viewpagerindicator/TabPageIndicator.class" ]; then
    javac -nowarn -encoding UTF-8 -source 8 -target 8 -d "$CLASSES" \
        -cp "$AARS/android-stub.jar:$CLASSES" \
        $(find "$VPI/src" -name '*.java') "$GEN/com/viewpagerindicator/R.java"
fi

# The native stand-in library (stubs/native), built for this machine's architecture.
if [ -d "$BASE/stubs/native" ]; then
    JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
    mkdir -p "$TARGET/native"
    gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" \
        "$BASE"/stubs/native/*.c -o "$TARGET/native/libmoboplayer.so"
fi

cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$TARGET/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
EOF
