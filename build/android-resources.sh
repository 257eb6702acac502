#!/usr/bin/env bash
# Android's build steps for Maven: puts every unpacked AAR's classes.jar into the class output and
# makes R (app and libraries) and the resource APK with Debian's aapt.
# Usage: android-resources.sh ANDROID_BUILD_DIR CLASSES_DIR
set -euo pipefail
out=$1; classes=$2
root=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$classes" "$out/gen"

packages=(); resdirs=()
for file in "$out"/aar-files/*.aar; do
  name=$(basename "$file" .aar); aar=$out/aars/$name
  if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
    rm -rf "$aar"; mkdir -p "$aar"
    unzip -q -o "$file" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$aar" 2>/dev/null || true
  fi
  if [ -f "$aar/classes.jar" ] && [ ! -f "$aar/.unzipped" ]; then
    unzip -qq -o "$aar/classes.jar" -d "$classes" -x 'META-INF/*'
    touch "$aar/.unzipped"
  fi
  # facebook-common comes without the SDK its resources refer to; ShareLinkContent needs none
  [ "$name" = facebook-common ] && continue
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    if [ ! -f "$aar/.patched" ]; then
      # aapt knows neither <id name=.../> tags nor android:lStar (added back to R below)
      grep -rl '<id name=' "$aar/res" | xargs -r sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'  || true
      grep -rl 'android:lStar' "$aar/res" | xargs -r sed -i '/android:lStar/d' || true
      touch "$aar/.patched"
    fi
    resdirs+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${resdirs[@]}" \
  -A "$root/src/main/assets" \
  -I "$framework" \
  -J "$out/gen" --extra-packages "$extra" \
  -F "$out/resources.ap_"

# core reads R.styleable.ColorStateListItem_android_lStar when it inflates a colour state list: put
# android:lStar (0x01010647) back into that styleable, in id order, in every R.
python3 - "$out/gen" <<'PY'
import pathlib, re, sys
LSTAR = 0x01010647
for path in pathlib.Path(sys.argv[1]).rglob("R.java"):
    text = path.read_text()
    m = re.search(r"int\[\] ColorStateListItem = \{([^}]*)\}", text)
    if not m or "0x01010647" in m.group(1):
        continue
    ids = [x.strip() for x in m.group(1).split(",") if x.strip()]
    pos = sum(1 for x in ids if int(x, 16) < LSTAR)
    ids.insert(pos, hex(LSTAR))
    text = text[:m.start(1)] + " " + ", ".join(ids) + " " + text[m.end(1):]
    text = re.sub(r"(int ColorStateListItem_\w+ = )(\d+);",
                  lambda n: n.group(1) + str(int(n.group(2)) + (int(n.group(2)) >= pos)) + ";", text)
    text = text.replace("public static final int ColorStateListItem_alpha",
                        "public static final int ColorStateListItem_android_lStar = %d;\n        "
                        "public static final int ColorStateListItem_alpha" % pos, 1)
    path.write_text(text)
PY
