#!/usr/bin/env bash
# Does what the Android Gradle plugin would for this Maven build: unpacks the libraries' AARs
# (copied to target/aars by maven-dependency-plugin) onto the class paths, links the app's and the
# libraries' resources with Debian's aapt, writes an R class for the app and one for each library,
# and writes the file through which Robolectric finds the manifest and the linked resources.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/android" \
    "$T/generated-test-resources/com/android/tools"

res_dirs=()
for aar in "$T"/aars/*.aar; do
    d=${aar%.aar}
    if [ ! -f "$d/.unpacked" ]; then
        rm -rf "$d"
        unzip -q -o "$aar" -d "$d"
        dest=$T/classes
        case $(basename "$aar") in monitor-*) dest=$T/test-classes ;; esac
        for jar in "$d/classes.jar" "$d"/libs/*.jar; do
            # unzip exits 11 when an excluded name is not in the jar.
            [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$dest" -x 'META-INF/*' '*/R.class' '*/R$*.class' || [ $? -eq 11 ]
        done
        if [ -d "$d/res" ]; then
            # Rewrite what aapt1 rejects: the <id name=".."/> shorthand, formats given again for
            # android: attributes, and forward @id/ references in layouts.
            find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
                -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' \
                -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' {} +
            find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
        touch "$d/.unpacked"
    fi
    [ -d "$d/res" ] && res_dirs+=(-S "$d/res")
done

aapt package -f -m --auto-add-overlay --no-crunch \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res_dirs[@]}" \
    -J "$T/generated-sources/r" -F "$T/android/resources.ap_" --output-text-symbols "$T/android"

# Each library's R class holds the names of its own R.txt with the values the app's link gave.
declare -A lib_symbols
for d in "$T"/aars/*/; do
    [ -s "$d/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    lib_symbols[$pkg]="${lib_symbols[$pkg]:-} $d/R.txt"
done
for pkg in "${!lib_symbols[@]}"; do
    out="$T/generated-sources/r/${pkg//.//}"
    mkdir -p "$out"
    # shellcheck disable=SC2086
    sort -u -k2,3 ${lib_symbols[$pkg]} | awk -v pkg="$pkg" '
        FNR == NR { key = $2 " " $3; $1 = $1; app[key] = $0; next }
        {
            key = $2 " " $3
            if (!(key in app)) next
            split(app[key], f, " ")
            value = app[key]; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", value)
            if ($2 != type) { if (type != "") print "    }"; type = $2; print "    public static final class " type " {" }
            print "        public static final " f[1] " " $3 " = " value ";"
        }
        BEGIN { print "package " pkg ";\n\npublic final class R {" }
        END { if (type != "") print "    }"; print "}" }
    ' "$T/android/R.txt" - > "$out/R.java"
done

cat > "$T/generated-test-resources/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/android/resources.ap_
android_custom_package=com.quaneto.tamillovevideostatus
EOF
