#!/usr/bin/env bash
# Unpacks the AARs copied by maven-dependency-plugin, puts their classes into
# target/classes, and compiles app + library resources with aapt v1 into
# target/resources.ap_, generating the libraries' R classes.
# Usage: android-resources.sh <project.basedir> <project.build.directory> <android-all.jar>
set -euo pipefail
BASE=$1
T=$2
ANDROID_ALL=$3
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MAIN=$BASE/src/main

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"

# 1. unpack every AAR into target/aar/<groupId.artifactId>/
for f in "$T"/aar-files/*.aar; do
  d=$T/aar/$(basename "$f" .aar)
  mkdir -p "$d"
  (cd "$d" && jar xf "$f")
  # 2. AAR classes (classes.jar and libs/*.jar) go into target/classes so that
  #    both compiler and surefire see them
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && (cd "$T/classes" && jar xf "$j")
  done
  rm -rf "$T/classes/META-INF/MANIFEST.MF"
done

python3 "$BASE/src/build/fix-aar-res.py" "$T/aar"

# framework resources newer than API 29 (lStar, system_* colors), with their real ids
python3 "$BASE/src/build/framework-stub.py" "$ANDROID_ALL" "$FRAMEWORK" "$T/framework-stub"
(cd "$T/framework-stub" && "$AAPT" package -f -x -M AndroidManifest.xml -S res -F "$T/framework-stub.apk")

# 3. the app's res, copied with every resource pinned to its id in the given R.java
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MAIN/AndroidManifest.xml" | head -1)
SRC=$MAIN/java/${APP_PKG//./\/}/R.java
rm -rf "$T/app-res" && cp -r "$MAIN/res" "$T/app-res"
python3 "$BASE/src/build/pin-resources.py" "$SRC" "$T/app-res"

# resource dirs: app first (wins), then libraries, dependents before dependencies
ORDER=${AAR_RES_ORDER:-}
resargs=(-S "$T/app-res")
pkgs=()
add_lib() {
  local d=$1
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || return 0
  resargs+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
}
for n in $ORDER; do add_lib "$T/aar/$n"; done
for d in "$T"/aar/*/; do
  n=$(basename "$d")
  case " $ORDER " in *" $n "*) ;; *) add_lib "${d%/}";; esac
done
extra=$(IFS=:; echo "${pkgs[*]}")

"$AAPT" package -f -m --auto-add-overlay \
  -M "$MAIN/AndroidManifest.xml" -I "$FRAMEWORK" -I "$T/framework-stub.apk" \
  "${resargs[@]}" \
  --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# 4. the app's R is a checked-in source with fixed ids: drop aapt's copy after
#    checking that every defined resource came out with its given id
python3 "$BASE/src/build/swap-types.py" "$T/resources.ap_" $(find "$T/generated-sources/r" -name R.java)

GEN=$T/generated-sources/r/${APP_PKG//./\/}/R.java
mv "$GEN" "$T/aapt-app-R.java.txt"
python3 - "$SRC" "$T/aapt-app-R.java.txt" <<'PY'
import re, sys
def ids(path):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m: cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls: out[cls + '.' + m.group(1)] = int(m.group(2), 0)
    return out
given, got = ids(sys.argv[1]), ids(sys.argv[2])
bad = [(k, hex(v), hex(got[k])) for k, v in given.items() if k in got and got[k] != v and not k.startswith('styleable.')]
if bad:
    sys.exit('R id mismatch (given, aapt): %s' % bad)
print('R ids ok: %d of %d given resources defined' % (len([k for k in given if k in got]), len(given)))
PY
