#!/usr/bin/env bash
# Unpacks the Android libraries that Maven only copies (apklib, aar), then makes every R class
# and the resource package in one aapt run, and the test_config.properties Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=${1:-$PWD/target}; l=$t/libs
rm -rf $l/pulltorefresh $l/viewpagerindicator $l/cropper $l/monitor
unzip -qo $l/pulltorefresh.apklib 'src/*' 'res/*' -d $l/pulltorefresh
unzip -qo $l/viewpagerindicator.apklib src/com/viewpagerindicator/IconPagerAdapter.java -d $l/viewpagerindicator
unzip -qo $l/cropper.aar -d $l/cropper
unzip -qo $l/monitor.aar classes.jar -d $l/monitor && cp $l/monitor/classes.jar $l/monitor-classes.jar
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
(cd $t/classes && unzip -qo $l/cropper/classes.jar -x 'META-INF/*')
aapt package -f -m --auto-add-overlay \
  --extra-packages com.handmark.pulltorefresh.library:com.edmodo.cropper \
  -M src/main/AndroidManifest.xml -S src/main/res -S $l/pulltorefresh/res -S $l/cropper/res \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.ixberix.dingge
EOT
