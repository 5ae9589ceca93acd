#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources
# (env: BASEDIR TARGET AAR_DIR APP_PACKAGE FRAMEWORK_RES INCLUDED_PACKAGES INCLUDED_SRC).
#  0. the pom's include list: links the listed packages of src/main/java into INCLUDED_SRC
#  1. classes.jar (+ libs/*.jar) of every AAR -> target/classes (test-only AARs -> target/test-classes)
#  2. aapt: R.java for the app package and every AAR / extra package, and the binary resources apk
#  3. com/android/tools/test_config.properties for Robolectric's binary resources mode
set -euo pipefail

: "${BASEDIR:?}" "${TARGET:?}" "${AAR_DIR:?}" "${APP_PACKAGE:?}" "${FRAMEWORK_RES:?}" "${INCLUDED_SRC:?}"
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 0. "a.b" links the package's own .kt/.java files, "a.b.**" the whole sub-tree, "a.b.C" the one file a/b/C.kt or .java.
rm -rf "$INCLUDED_SRC"; mkdir -p "$INCLUDED_SRC"
for entry in $INCLUDED_PACKAGES; do
  depth=(-maxdepth 1)
  case "$entry" in *.\*\*) entry="${entry%.\*\*}"; depth=() ;; esac
  dir="${entry//.//}"
  pattern='*'
  if [ ! -d "$BASEDIR/src/main/java/$dir" ] && { [ -f "$BASEDIR/src/main/java/$dir.kt" ] || [ -f "$BASEDIR/src/main/java/$dir.java" ]; }; then
    pattern="${dir##*/}"; dir="${dir%/*}"
  fi
  [ -d "$BASEDIR/src/main/java/$dir" ] || { echo "include list: no package $entry" >&2; exit 1; }
  (cd "$BASEDIR/src/main/java" && find "$dir" "${depth[@]}" -type f \( -name "$pattern.kt" -o -name "$pattern.java" \)) |
  while read -r f; do
    mkdir -p "$INCLUDED_SRC/$(dirname "$f")"
    ln -sf "$BASEDIR/src/main/java/$f" "$INCLUDED_SRC/$f"
  done
done

# Extra packages that get an R class with the same ids as the app's (modules merged into one app).
EXTRA_APP_PACKAGES="com.ixtavan.ei.common com.valravia.xzkit com.baijiahulian.maodou.camera com.baijiahulian.maodou.common_athena com.umeng.umzid"

# target/aar/{main,test}/*.aar were copied there by maven-dependency-plugin:copy-dependencies.
# Newer AARs are made for aapt2; aapt 10 (aapt1) rejects two of their idioms in res/values*/*.xml:
#   <id name="x"/>                               -> <item type="id" name="x"/>
#   <attr format="float" name="android:alpha"/>  (framework attr inside declare-styleable) -> <attr name="android:alpha"/>
aapt1_compat() {
  local f
  [ -d "$1/res" ] || return 0
  for f in "$1"/res/values*/*.xml; do
    [ -f "$f" ] || continue
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"[[:space:]]*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' \
      "$f"
  done
}
explode_aars() { # $1 = dir with *.aar files -> one sub dir per AAR (classes.jar, libs/, res/, AndroidManifest.xml)
  local aar d
  [ -d "$1" ] || return 0
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d="${aar%.aar}"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' -d "$d" 2>/dev/null || true
      aapt1_compat "$d"
    fi
  done
}
unpack_classes() { # $1 = dir with one sub dir per AAR, $2 = destination classes dir
  local d jar
  mkdir -p "$2"
  [ -d "$1" ] || return 0
  for d in "$1"/*/; do
    for jar in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$jar" ] || continue
      unzip -qo "$jar" -d "$2"
    done
  done
}
explode_aars "$AAR_DIR/main"
explode_aars "$AAR_DIR/test"
unpack_classes "$AAR_DIR/main" "$TARGET/classes"
unpack_classes "$AAR_DIR/test" "$TARGET/test-classes"
# ARouter is built against the support library: as an Android build's jetifier does, its support Fragment
# class name becomes AndroidX's (a constant-pool UTF-8 entry: tag 1, two length bytes, the name).
perl -0777 -pi -e 's#\x01\x00\x1fandroid/support/v4/app/Fragment#\x01\x00\x1eandroidx/fragment/app/Fragment#g' \
  "$TARGET/classes/com/alibaba/android/arouter/launcher/_ARouter.class"

# Resource dirs: the app's first (highest priority), then each AAR's; packages from each AAR's manifest.
res_args=(-S "$BASEDIR/src/main/res")
packages=()
for d in "$AAR_DIR"/main/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$pkg" ] && packages+=("$pkg")
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
done
for p in $EXTRA_APP_PACKAGES; do packages+=("$p"); done
extra=$(printf '%s\n' "${packages[@]}" | grep -vx "$APP_PACKAGE" | sort -u | paste -sd: -)

gen="$TARGET/generated-sources/r"
out="$TARGET/android"
rm -rf "$gen"; mkdir -p "$gen" "$out"
assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")

# Game and web-question bundles are engine content and not shipped: each bundle the app unzips from its assets
# (<name>.zip holding <name>/index.html) is a placeholder page from build/game-pages, cocos.html (its GAME
# replaced by the name) for every cocos game the course repository unzips, gamecenter.html for its GameCenter.
bundles="$TARGET/game-assets"; pages="$TARGET/game-pages"
rm -rf "$bundles" "$pages"; mkdir -p "$bundles"
bundle() { # $1 = bundle name, $2 = page
  mkdir -p "$pages/$1"; sed "s/GAME/$1/g" "$BASEDIR/build/game-pages/$2" > "$pages/$1/index.html"
  (cd "$pages" && "${JAVA_HOME:+$JAVA_HOME/bin/}jar" --create --no-manifest --file "$bundles/$1.zip" "$1")
}
for game in $(sed -n 's/.*unzipCocosGame("\([^"]*\)").*/\1/p' "$BASEDIR/src/main/java/com/baijiahulian/maodou/data/repo/CourseRepository.kt"); do
  bundle "$game" cocos.html
done
bundle mweb mweb.html
bundle mbubble mbubble.html
bundle GameCenter gamecenter.html
assets+=(-A "$bundles")

aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK_RES" \
  --extra-packages "$extra" \
  -J "$gen" \
  -F "$out/resources.ap_"
# The pay SDK's sources name its R AppResources (com.baijiahulian.pay.sdk): the app's ids under that name.
mkdir -p "$gen/com/baijiahulian/pay/sdk"
sed -e 's/^package .*;/package com.baijiahulian.pay.sdk;/' -e 's/class R /class AppResources /' \
  "$gen/${APP_PACKAGE//.//}/R.java" > "$gen/com/baijiahulian/pay/sdk/AppResources.java"
# The app's sources also name its R PoetryResources, with the view ids and drawables again as ViewIds and Drawables.
awk '/^public final class R /{ sub(/class R /, "class PoetryResources ") }
     /^    public static final class (id|drawable) \{/{ copy = 1; block = "" }
     { print; if (copy) block = block $0 "\n" }
     copy && /^    \}/{ copy = 0; sub(/class id \{/, "class ViewIds {", block); sub(/class drawable \{/, "class Drawables {", block); printf "%s", block }' \
  "$gen/${APP_PACKAGE//.//}/R.java" > "$gen/${APP_PACKAGE//.//}/PoetryResources.java"

cfg="$TARGET/test-classes/com/android/tools"
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_resource_apk=$out/resources.ap_
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_custom_package=$APP_PACKAGE
EOF
echo "android-res: $(( ${#res_args[@]} / 2 )) res dirs, $(echo "$extra" | tr ':' '\n' | wc -l) extra R packages, apk $out/resources.ap_"
