#!/bin/sh
# exec-maven-plugin, generate-sources: sh build-res.sh <android-all jar in the local repo>
# deps.txt: group:artifact[,artifact..]:version[:jar] (else aar); after the "-" line: test only.
# A nested mvn fetches them (not transitively); jars and AAR classes.jar + libs/*.jar are unzipped
# into target/classes (test: target/test-classes). aapt1: app + AAR res -> target/resources.ap_,
# library R.java -> javac.
set -eu
T=target R=${1%/org/robolectric/*}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk} # API 29
mkdir -p $T/aar $T/r $T/classes $T/test-classes
awk -F: '/^-/{t=1;next} {n=split($2,a,",");for(i=1;i<=n;i++){y=$4?$4:"aar";print $1,a[i],$3,y,t>"target/deps.lst"
d=d"<dependency><groupId>"$1"</groupId><artifactId>"a[i]"</artifactId><version>"$3"</version><type>"y"</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"}}
END{print "<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>0</version><dependencies>"d"</dependencies></project>">"target/pom.xml"}' deps.txt
mvn -q -f $T/pom.xml -Dmaven.repo.local=$R org.apache.maven.plugins:maven-dependency-plugin:3.8.1:resolve
res= pkgs=
while read g a v y t; do
  o=$T/classes; [ -z "$t" ] || o=$T/test-classes
  f=$R/$(echo $g | tr . /)/$a/$v/$a-$v.$y d=$T/aar/$g.$a
  [ $y = aar ] || { unzip -qo $f -d $o; continue; }
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $o; done
  [ ! -d $d/res ] || res="$res -S $d/res"
  [ ! -s $d/R.txt ] || pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
done < $T/deps.lst
# aapt1 does not know aapt2's <id name="x"/>
sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' $T/aar/*/res/values*/*.xml
# android: attrs newer than API 29 (android:lStar): stub "android" package with their ids from android-all
S=$T/stub; mkdir -p $S/res/values
aapt d resources $FW | sed -n 's#.*android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > $S/fw
javap -constants -cp $1 'android.R$attr' | sed -n 's/.* int \(.*\) = \(.*\);/\1 \2/p' | sort | join -v1 - $S/fw |
  awk 'BEGIN{print "<resources>"} {printf "<attr name=\"%s\"/><public type=\"attr\" name=\"%s\" id=\"0x%x\"/>\n",$1,$1,$2} END{print "</resources>"}' > $S/res/values/a.xml
echo '<manifest package="android"/>' > $S/AndroidManifest.xml
aapt p -f -x -M $S/AndroidManifest.xml -S $S/res -F $S.apk
# app res first (wins), AAR res as overlays; R.java for every library package; the app keeps its own R.java
aapt p -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -I $FW -I $S.apk -S src/main/res $res \
  -F $T/resources.ap_ -J $T/r --output-text-symbols $T --extra-packages ${pkgs#:} 2>$T/aapt.log || { cat $T/aapt.log; exit 1; }
rm $T/r/com/lordavan/docscanner/R.java
javac -g -d $T/classes $(find $T/r -name R.java)
