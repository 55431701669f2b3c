#!/usr/bin/env bash
# Builds every module and runs the tests inside a real Eclipse workbench.
# Tycho 4 needs Maven 3.9: it is unpacked from Maven Central into .maven/ on first use.
# Without a DISPLAY the build runs under Xvfb. Extra arguments go to Maven (default: verify).
set -euo pipefail
cd "$(dirname "$0")"
MAVEN_VERSION=3.9.9
MVN=".maven/apache-maven-$MAVEN_VERSION/bin/mvn"
if [ ! -x "$MVN" ]; then
  mkdir -p .maven
  (cd .maven && mvn -B -q dependency:copy \
     -Dartifact="org.apache.maven:apache-maven:$MAVEN_VERSION:tar.gz:bin" -DoutputDirectory=. \
     && tar xzf "apache-maven-$MAVEN_VERSION-bin.tar.gz")
fi
[ $# -gt 0 ] || set -- verify
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a "$MVN" -B "$@"
fi
exec "$MVN" -B "$@"
