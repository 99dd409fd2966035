#!/usr/bin/env bash
# Build step (generate-sources): unpacks the support-library AARs onto the class path, makes R for
# the app and for every AAR package with aapt, packs the resource APK that Robolectric reads, and
# makes the ad-service stand-in's TLS key and the trust store that points the JVM at it.
set -euo pipefail
base=$1 target=$2
exploded=$target/aar-exploded
mkdir -p "$exploded" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=(-S "$base/stubs/res") packages=(spencerstudios.com.bungeelib)
for aar in "$target"/aar/*.aar; do
  dir=$exploded/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x 'META-INF/*'
    done
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res_args[@]}" \
  -A "$base/src/main/assets" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=call.name.announcer.devani
PROPS

if [ ! -f "$target/adservice.jks" ]; then
  keytool -genkeypair -keystore "$target/adservice-key.jks" -storepass standin -keypass standin \
    -alias adservice -keyalg RSA -keysize 2048 -validity 3650 -dname CN=adservice.example \
    -ext SAN=dns:adservice.example,dns:ads-server.example >/dev/null 2>&1
  keytool -exportcert -keystore "$target/adservice-key.jks" -storepass standin -alias adservice \
    -file "$target/adservice.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$target/adservice.jks" -storepass standin \
    -alias adservice -file "$target/adservice.crt" >/dev/null 2>&1
fi
