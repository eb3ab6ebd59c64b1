#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) after maven-dependency-plugin has
# copied every AAR to target/aars/<scope>/<groupId>.<artifactId>-<version>.aar.
#  0. each AAR is unzipped to target/aars/<scope>/<groupId>.<artifactId>-<version>/ and two things in its
#     res/ that aapt 1 can't read are rewritten (see below)
#  1. aapt (Debian's aapt 1, on PATH) compiles src/main/res + the res/ of every compile/runtime
#     AAR against the API 29 framework-res.apk into
#       target/generated-sources/r/**/R.java   (app package + one R per AAR package)
#       target/resources.ap_                   (binary resources + src/main/assets, for Robolectric)
#  2. every AAR's classes.jar and libs/*.jar is extracted into target/classes
#     (test-scope AARs such as androidx.test:monitor into target/test-classes),
#     which puts them on the compile and test class paths without further Maven configuration.
#     (Stale classes stay there when a dependency changes: mvn clean.)
set -euo pipefail

basedir=$1
target=$2
framework=${3:-/usr/share/android-framework-res/framework-res.apk}
aapt=${AAPT:-aapt}

aars=$target/aars
gen=$target/generated-sources/r
apk=$target/resources.ap_

command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
command -v "$aapt" >/dev/null || { echo "aapt not found on PATH: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "missing $framework: apt-get install android-framework-res" >&2; exit 1; }

for aar in "$aars"/*/*.aar; do
  [ -f "$aar" ] || continue
  dir=${aar%.aar}
  [ -d "$dir" ] && [ "$dir" -nt "$aar" ] && continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || [ $? -eq 11 ]
  # aapt 1 knows <item type="id" name="x"/> but not the short form <id name="x"/> that aapt2-built
  # AARs use (savedstate >= 1.1.0, lifecycle >= 2.3.0, activity ...): rewrite it, nothing else changes
  # androidx.core >= 1.7.0 declares android:lStar (API 31) in <declare-styleable ColorStateListItem>; the API 29
  # framework-res has no such attribute: drop it here, patch_styleable puts it back into the generated R.java
  if [ -d "$dir/res" ]; then
    grep -rqs 'name="android:lStar"' "$dir/res" && touch "$dir/.lstar-removed"
    find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g; /<attr name="android:lStar"[[:space:]]*\/>/d' {} +
  fi
done

res_args=()
packages=()
lstar=0
for dir in "$aars"/compile/*/ "$aars"/runtime/*/; do
  [ -d "$dir" ] || continue
  dir=${dir%/}
  if [ -d "$dir/res" ]; then
    res_args+=(-S "$dir/res")
  fi
  [ -f "$dir/.lstar-removed" ] && lstar=1
  # a library whose R.txt is not empty refers to its own R class: aapt must generate it
  if [ -s "$dir/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$gen"
mkdir -p "$gen"
assets=()
[ -d "$basedir/src/main/assets" ] && assets=(-A "$basedir/src/main/assets")

"$aapt" package -f -m --auto-add-overlay \
  -M "$basedir/src/main/AndroidManifest.xml" \
  -S "$basedir/src/main/res" "${res_args[@]}" \
  "${assets[@]}" \
  -I "$framework" \
  -J "$gen" \
  ${extra:+--extra-packages "$extra"} \
  -F "$apk"

# put a framework attribute that aapt could not see back into a styleable of every generated R.java:
# insert its id into the sorted int[] and shift the indices behind it (what aapt2 against API 31+ would emit)
patch_styleable() { # styleable attr id(decimal) R.java...
  local styleable=$1 attr=$2 id=$3; shift 3
  for f in "$@"; do
    grep -q "int\[\] $styleable = {" "$f" || continue
    grep -q "int ${styleable}_android_$attr = " "$f" && continue
    awk -v S="$styleable" -v A="$attr" -v ID="$id" '
      function hex(h,  i, c, n) { n = 0; h = tolower(substr(h, 3))
        for (i = 1; i <= length(h); i++) { c = index("0123456789abcdef", substr(h, i, 1)) - 1; n = n * 16 + c }
        return n }
      inarr && /};/ {
        n = split(buf, v, /[ ,\t]+/); out = ""; k = 0; m = 0
        for (i = 1; i <= n; i++) if (v[i] != "") { if (hex(v[i]) < ID + 0) k++; vals[++m] = v[i] }
        for (i = 1; i <= m; i++) { if (i == k + 1) out = out sprintf("0x%08x, ", ID); out = out vals[i] (i < m ? ", " : "") }
        if (k == m) out = out (m ? ", " : "") sprintf("0x%08x", ID)
        print "            " out; print; inarr = 0; done = 1
        print "        public static final int " S "_android_" A " = " k ";"; next }
      inarr { buf = buf " " $0; next }
      $0 ~ "int\\[\\] " S " = [{]" { print; inarr = 1; buf = ""; next }
      done && match($0, "public static final int " S "_[A-Za-z0-9_]+ = [0-9]+;") {
        split($0, p, " = "); i = p[2] + 0; if (i >= k) { sub(/= [0-9]+;/, "= " (i + 1) ";") } }
      { print }' "$f" > "$f.tmp" && mv "$f.tmp" "$f"
  done
}
# android.R.attr.lStar = 0x01010647 (API 31)
if [ "$lstar" = 1 ]; then
  patch_styleable ColorStateListItem lStar 16844359 $(grep -rl "int\[\] ColorStateListItem = {" "$gen")
fi

echo "aapt: R.java for com.ixtebex.englishkid and ${#packages[@]} library packages, $(( ${#res_args[@]} / 2 )) AAR res dirs -> $apk"

# AAR classes onto the class paths
extract() { # jar destdir
  mkdir -p "$2"
  unzip -qo "$1" -d "$2"
  rm -f "$2/META-INF/MANIFEST.MF"
}
n=0
for scope in compile runtime test; do
  dest=$target/classes
  [ "$scope" = test ] && dest=$target/test-classes
  for dir in "$aars/$scope"/*/; do
    [ -d "$dir" ] || continue
    dir=${dir%/}
    stamp=$dest/.aar-$(basename "$dir")
    [ -f "$stamp" ] && continue
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && extract "$jar" "$dest"
    done
    mkdir -p "$dest"; touch "$stamp"; n=$((n + 1))
  done
done
echo "aapt.sh: extracted the classes of $n AARs"
