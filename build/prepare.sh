#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (exec-maven-plugin), after dependency:copy has put the androidx
# libraries into target/libs/{main,test}:
#  1. unpacks each library's classes (an AAR's classes.jar and libs/*.jar, or a plain jar) into
#     target/classes (main) or target/test-classes (test-only), which puts them on Maven's class paths;
#  2. compiles src/main/res together with every AAR's res/ with Debian's aapt into target/resources.ap_,
#     writing the libraries' R classes (they read their own R at run time) to target/generated-sources/r;
#     the app's own R.java is hand-written and its ids are pinned by res/values/public.xml;
#  3. writes Robolectric's test_config.properties, which points it at the manifest and that table.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
for tool in aapt unzip; do command -v $tool >/dev/null || { echo "prepare.sh: $tool is missing (see README)"; exit 1; }; done
[ -f $FW ] || { echo "prepare.sh: $FW is missing (apt-get install android-framework-res)"; exit 1; }
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/shim/res/values

stamp=$T/aar/.unpacked
if [ ! -f $stamp ] || [ -n "$(find $T/libs -newer $stamp -type f | head -1)" ]; then
  for scope in main test; do
    out=$T/classes; [ $scope = test ] && out=$T/test-classes
    for lib in $T/libs/$scope/*; do
      name=$(basename "$lib"); name=${name%.*}
      case "$lib" in
        *.aar)
          dir=$T/aar/$name; rm -rf "$dir"; mkdir -p "$dir"
          unzip -q -o "$lib" -d "$dir"
          for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $out
          done ;;
        *.jar) unzip -q -o "$lib" -d $out ;;
      esac
    done
  done
  # aapt 1 does not take the <id name="x"/> shorthand of current libraries.
  find $T/aar -path '*/res/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
  touch $stamp
fi

# android:lStar (API 31) is unknown to aapt's framework-res.apk (API 29): a tiny extra package named
# "android" declares it under the id android.R.attr.lStar has.
cat > $T/shim/AndroidManifest.xml <<'XML'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
XML
cat > $T/shim/res/values/attrs.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
aapt package -f -x -M $T/shim/AndroidManifest.xml -S $T/shim/res -I $FW -F $T/shim/shim.apk

# Library packages that have resources; androidx.loader's R is one of the project's sources.
res_args=(); pkgs=()
for dir in $T/aar/*/; do
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ "$pkg" != androidx.loader ] && pkgs+=("$pkg")
  fi
done
mapfile -t pkgs < <(printf '%s\n' "${pkgs[@]}" | sort -u)
extra=$(IFS=:; echo "${pkgs[*]:1}")
rm -rf $T/generated-sources/r/*
# (aapt warns once per use of lStar that the shim's attr table is short; those lines are dropped.)
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I $FW -I $T/shim/shim.apk -S src/main/res "${res_args[@]}" \
  -m -J $T/generated-sources/r --custom-package "${pkgs[0]}" --extra-packages "$extra" -F $T/resources.ap_ \
  2>&1 | sed '/is beyond type entryCount/d'

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=ru.fentatix.vavilon
PROPS
