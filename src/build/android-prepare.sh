#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin, phase generate-sources) after
# maven-dependency-plugin has copied every AAR into target/aar-files/main/ (compile and
# runtime scope) and target/aar-files/test/ (test scope).  It
#   0. unpacks each AAR into target/aar/<groupId.artifactId-version>/ (or target/aar-test/);
#   1. extracts each AAR's classes.jar (and libs/*.jar) into target/classes
#      (test-only AARs too), which is on every class path
#      Maven builds (kotlinc, javac, surefire);
#   2. runs Debian's aapt (v1) once over the app's res and every AAR's res, which
#      writes R.java for the app and for each AAR's package (--extra-packages, same ids)
#      into target/generated-sources/r and the resources apk target/resources.ap_ that
#      Robolectric loads (android_resource_apk in com/android/tools/test_config.properties).
# Env: ANDROID_FRAMEWORK_RES (aapt -I, default Debian's API 29 framework-res.apk),
#      FW_API (its API level, default 29), AAPT (default aapt).
set -euo pipefail
BASEDIR=${1:?usage: android-prepare.sh <basedir> <app-package>}
APP_PKG=${2:?usage: android-prepare.sh <basedir> <app-package>}
T=${BUILD_DIR:-$BASEDIR/target}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
JAR=${JAVA_HOME:+$JAVA_HOME/bin/}jar

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW not found: apt-get install -y android-framework-res" >&2; exit 1; }

extract_classes() { # <aar dir> <dest>
  mkdir -p "$2"
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && (cd "$2" && "$JAR" xf "$j")
  done
  rm -rf "$2/META-INF/MANIFEST.MF"
}

unpack_aars() { # <dir with .aar files> <dest dir>: each x.aar into <dest>/x/
  rm -rf "$2"; mkdir -p "$2"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar); mkdir -p "$2/$n"
    (cd "$2/$n" && "$JAR" xf "$a")
  done
}
unpack_aars "$T/aar-files/main" "$T/aar"
unpack_aars "$T/aar-files/test" "$T/aar-test"

# AAR res/ was merged by AGP for aapt2; Debian's aapt (v1) rejects these aapt2-only forms:
#  <id name="x"/>                                   -> <item type="id" name="x"/>
#  <attr format="dimension" name="android:foo"/>    -> <attr name="android:foo"/>  (a format on a
#     framework attr counts as a redefinition for aapt v1)
#  <dimen name="d">30%</dimen>                       -> <item type="dimen" format="fraction" ...> (material 1.6+)
#  "@id/x" in layouts (and other non-values XML) -> "@+id/x"
#  <macro name="m">v</macro> + "@macro/m"           -> "v" inlined (material 1.6+)
fix_res_for_aapt1() { # <res dir>
  find "$1" -path "$1/values*/*.xml" -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
    -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  # aapt2 <macro name="m">value</macro> (material 1.6+): inline every @macro/m, drop the macros
  if grep -rq '<macro ' "$1"; then perl -e '
    my @files = split /\n/, `find "$ARGV[0]" -name "*.xml"`; my %m;
    for my $f (@files) { open my $h, "<", $f or die; local $/; my $s = <$h>;
      $m{$1} = $2 while $s =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g; }
    for my $f (@files) { open my $h, "<", $f or die; local $/; my $s = <$h>; close $h; my $o = $s;
      $s =~ s/^[ \t]*<macro name="[^"]+">[^<]*<\/macro>[ \t]*\n//mg;
      for (1..5) { $s =~ s/\@macro\/([\w.]+)/exists $m{$1} ? $m{$1} : "\@macro\/$1"/ge; }
      if ($s ne $o) { open my $w, ">", $f or die; print $w $s; } }' "$1"
  fi
  # aapt2 lets a layout name "@id/x" before (or without) "@+id/x"; aapt v1 does not
  find "$1" -name '*.xml' ! -path "$1/values*" -exec sed -i -e 's#"@id/#"@+id/#g' {} +
}

drop_newer_qualifiers() { # <res dir>: drop res/*-vNN for NN above the -I framework's API level
  local max=${FW_API:-29} q
  for q in "$1"/*-v[0-9]*; do
    [ -d "$q" ] || continue
    v=${q##*-v}; v=${v%%-*}
    if [ "$v" -gt "$max" ] 2>/dev/null; then echo "dropping ${q#$T/} (framework API $max)"; rm -rf "$q"; fi
  done
}

res_args=()
pkgs=()
for d in "$T"/aar/*/; do
  d=${d%/}
  extract_classes "$d" "$T/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    fix_res_for_aapt1 "$d/res"
    drop_newer_qualifiers "$d/res"
    res_args+=(-S "$d/res")
    pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
# AAR classes relocated from the old support library to AndroidX (pom.xml, antrun) replace their originals
for j in "$T"/jetify/*.jar; do
  [ -f "$j" ] && (cd "$T/classes" && "$JAR" xf "$j")
done
rm -rf "$T/classes/META-INF/MANIFEST.MF"
# test-only AARs (androidx.test:monitor, espresso-idling-resource from Robolectric): classes only.
# They go to target/classes too: kotlinc's test output dir (target/test-classes) would hit the
# same nested-class problem as the main one (see kotlin-maven-plugin <output> in pom.xml).
for d in "$T"/aar-test/*/; do
  [ -d "$d" ] && extract_classes "${d%/}" "$T/classes"
done

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
extra=$(IFS=:; echo "${pkgs[*]}")
assets_args=(); [ -d "$BASEDIR/src/main/assets" ] && assets_args=(-A "$BASEDIR/src/main/assets")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  ${assets_args[@]+"${assets_args[@]}"} \
  -I "$FW" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
echo "aapt: R.java for $APP_PKG and ${#pkgs[@]} library packages; resources apk $T/resources.ap_"

# The app's sources, less those listed in src/build/not-in-build.txt (one path a line, relative
# to src/main/java; '#' starts a comment), are compiled from $T/src-main.
rm -rf "$T/src-main"; mkdir -p "$T/src-main"
cp -r "$BASEDIR/src/main/java/." "$T/src-main/"
if [ -f "$BASEDIR/src/build/not-in-build.txt" ]; then
  sed -e 's/#.*//' -e '/^[[:space:]]*$/d' "$BASEDIR/src/build/not-in-build.txt" | while read -r p; do
    rm -rf "$T/src-main/$p"
  done
fi

# The tests: src/test/kotlin into $T/src-test; with TEST_AREAS="a b" only those folders of
# com/branevia/futureclassroom (a developer's narrow run while other tests are being written).
rm -rf "$T/src-test"; mkdir -p "$T/src-test"
if [ -z "${TEST_AREAS:-}" ]; then
  [ -d "$BASEDIR/src/test/kotlin" ] && cp -r "$BASEDIR/src/test/kotlin/." "$T/src-test/"
else
  for a in $TEST_AREAS; do
    mkdir -p "$T/src-test/com/branevia/futureclassroom/$a"
    cp -r "$BASEDIR/src/test/kotlin/com/branevia/futureclassroom/$a/." "$T/src-test/com/branevia/futureclassroom/$a/"
  done
fi
