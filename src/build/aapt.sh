#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars-*, puts their classes on the class path
# (test-only ones in test-classes) and makes R and the resource apk with Debian's aapt.
set -euo pipefail
t=target
rm -rf $t/aar && mkdir -p $t/aar
res=(-S src/main/res)
packages=()
for kind in main test; do
    out=$t/classes
    [ $kind = test ] && out=$t/test-classes
    mkdir -p $out
    for aar in $t/aars-$kind/*.aar; do
        name=$(basename "$aar" .aar)
        [ $kind = test ] && [ -f $t/aars-main/$name.aar ] && continue
        dir=$t/aar/$name
        unzip -qo "$aar" -d $dir
        for jar in $dir/classes.jar $dir/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out
        done
        [ $kind = main ] || continue
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml | head -1)")
        [ -d $dir/res ] || continue
        # aapt v1 does not take three things newer tools write.
        find $dir/res -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
        find $dir/res -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
        res+=(-S $dir/res)
    done
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
