#!/bin/bash
# Compile Kotlin (+kapt, +Java) with kotlin-compiler-embeddable, so the Gradle-flavoured compiler plugins
# (android-extensions, parcelize, compose) can be loaded. Usage: kotlinc.sh main|test
set -euo pipefail
MODE=$1; T=target; B=$PWD
K="$T/kotlinc"
KOTLINC=(java -Xss8m -Xmx2g -cp "$K/lib/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler)
JDK_OPENS=(); for p in code comp file main model parser processing tree util jvm; do
  JDK_OPENS+=(--add-opens=jdk.compiler/com.sun.tools.javac.$p=ALL-UNNAMED); done
COMMON=(-no-stdlib -no-reflect -jvm-target 1.8 -Xskip-metadata-version-check -Xnullability-annotations=@android.annotation:warn -nowarn)
# no view cache: with the Compose plugin loaded, android-extensions no longer adds the onDestroyView that clears
# it, so a fragment whose view is recreated would keep finding the old views
AE=(-Xplugin=$K/plugins/kotlin-android-extensions.jar
    -P plugin:org.jetbrains.kotlin.android:package=com.welsalor.freeontour
    -P "plugin:org.jetbrains.kotlin.android:variant=main;$B/src/main/res"
    -P plugin:org.jetbrains.kotlin.android:experimental=true
    -P plugin:org.jetbrains.kotlin.android:defaultCacheImplementation=none
    -Xplugin=$K/plugins/kotlin-parcelize-compiler.jar)
if [ "$MODE" = main ]; then
  CP="$(cat $T/cp-main.txt):$(cat $T/aar-main-cp.txt)"
  # android-maps-utils' classes extend the Google Maps stand-ins' nested listeners, which kotlinc finds
  # only as compiled classes: compile the stand-ins of com.google first, put them on the class path and
  # among the classes, and leave their sources out of the lists below
  mkdir -p $T/stub-classes $T/classes; javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -proc:none -d $T/stub-classes -cp "$CP" $(find stubs/com/google -name '*.java')
  cp -r $T/stub-classes/. $T/classes/; CP="$PWD/$T/stub-classes:$CP"
  # the first commit's files that don't compile yet stay out (build/excluded.txt); stubs/ is a source root
  LIST=$T/main-sources.txt
  find src/main/java $(ls -d stubs 2>/dev/null) -name '*.kt' -o -name '*.java' | sort > $LIST.all
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' -e 's#^#src/main/java/#' build/excluded.txt > $LIST.ex
  # a line "!path" takes a file or folder back in from an excluded folder
  awk 'FILENAME==ARGV[1]{if(sub(/^src\/main\/java\/!/,""))inc["src/main/java/"$0]=1;else ex[$0]=1;next}
       function hit(a,  e){for(e in a)if($0==e||index($0,e"/")==1)return 1;return 0}
       {if(!hit(ex)||hit(inc))print}' $LIST.ex $LIST.all | grep -v '^stubs/com/google/' > $LIST
  mkdir -p $T/classes; (cd stubs 2>/dev/null && find . -type f -not -name '*.kt' -not -name '*.java' -exec cp --parents {} ../$T/classes/ \;) || true
  SRC=($(cat $LIST) $T/generated-sources/r); OUT=$T/classes
  # the Play services stand-ins go on the class path too: library classes (android-maps-utils) name them
  # as supertypes, which Kotlin cannot resolve from Java sources
  rm -rf $T/gms-stubs; mkdir -p $T/gms-stubs
  javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -proc:none -d $T/gms-stubs -cp "$CP" $(find stubs/com/google/android/gms -name '*.java')
  CP="$T/gms-stubs:$CP"; mkdir -p $T/classes; cp -r $T/gms-stubs/. $T/classes/
  # the Bluetooth messages (src/main/proto) -> Java lite classes, made by Debian's protoc
  rm -rf $T/generated-sources/proto; mkdir -p $T/generated-sources/proto
  protoc --java_out=lite:$T/generated-sources/proto -I src/main/proto src/main/proto/*.proto
  SRC+=($T/generated-sources/proto)
  # 1) kapt: stubs + annotation processing (Glide's @GlideModule -> GlideApp), on the module alone, since
  #    the code that uses GlideApp cannot resolve before it is generated
  rm -rf $T/kapt $T/generated-sources/kapt; mkdir -p $T/kapt/stubs $T/kapt/classes $T/generated-sources/kapt/java
  APCP=(); for j in $T/kapt-ap/*.jar; do APCP+=(-P "plugin:org.jetbrains.kotlin.kapt3:apclasspath=$j"); done
  java "${JDK_OPENS[@]}" -Xmx2g -cp "$K/lib/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "${COMMON[@]}" -classpath "$CP" "${AE[@]}" \
    -Xplugin=$K/plugins/kotlin-annotation-processing-embeddable.jar \
    -P plugin:org.jetbrains.kotlin.kapt3:sources=$T/generated-sources/kapt/java \
    -P plugin:org.jetbrains.kotlin.kapt3:classes=$T/kapt/classes \
    -P plugin:org.jetbrains.kotlin.kapt3:stubs=$T/kapt/stubs \
    "${APCP[@]}" \
    -P plugin:org.jetbrains.kotlin.kapt3:aptMode=stubsAndApt \
    -P plugin:org.jetbrains.kotlin.kapt3:correctErrorTypes=true \
    $(grep -l '@GlideModule' $(cat $LIST))
  SRC+=($T/generated-sources/kapt/java)
  PLUGINS=("${AE[@]}" -Xplugin=$K/plugins/compose-compiler.jar)
else
  # test-parameter-injector (brought by robolectric) carries Kotlin 2.x module metadata that crashes the
  # 1.7 compiler even with -Xskip-metadata-version-check; it is only needed at run time, so drop it here
  CP="$T/classes:$(tr : '\n' < $T/cp-test.txt | grep -v '/test-parameter-injector-' | paste -sd:):$(cat $T/aar-test-cp.txt | tr , :)"
  SRC=(src/test/java); OUT=$T/test-classes; PLUGINS=()
  mkdir -p $OUT; [ -d src/test/resources ] && cp -r src/test/resources/. $OUT/
fi
mkdir -p $OUT
# 2) Kotlin (sees Java sources, compiles .kt only)
"${KOTLINC[@]}" "${COMMON[@]}" -classpath "$CP" -d $OUT "${PLUGINS[@]}" "${SRC[@]}"
# 3) javac for the Java sources (R.java, kapt output, hand-written Java)
JAVA_FILES=$(find "${SRC[@]}" -name '*.java' 2>/dev/null || true)
if [ -n "$JAVA_FILES" ]; then
  javac -nowarn -encoding UTF-8 -source 8 -target 8 -Xlint:-options -proc:none -d $OUT -cp "$OUT:$CP" $JAVA_FILES
fi
echo "kotlinc.sh $MODE: ok"
