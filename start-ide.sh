#!/usr/bin/env bash
# Starts the Eclipse IDE with the plug-in, the CDT stand-in and the example installed, on the
# workspace folder given as first argument (default: workspace/ here). Builds first when nothing is
# built yet; runs under Xvfb when no DISPLAY is set; starts again when the IDE asks for a restart.
set -uo pipefail
cd "$(dirname "$0")"
if [ -z "${DISPLAY:-}" ]; then
  exec xvfb-run -a -s "-screen 0 1600x1000x24" "$0" "$@"
fi
arch=$(uname -m)
[ "$arch" = aarch64 ] || arch=x86_64
product="ide/target/products/com.ti.common.project.ide/linux/gtk/$arch"
if [ ! -d "$product/plugins" ]; then
  ./build.sh -DskipTests verify || exit 1
fi
workspace="${1:-$PWD/workspace}"
while true; do
  java -jar "$product"/plugins/org.eclipse.equinox.launcher_*.jar -data "$workspace"
  rc=$?
  # Exit code 23 is the IDE asking to be restarted, 24 (File > Restart) to be relaunched.
  [ "$rc" -eq 23 ] || [ "$rc" -eq 24 ] || exit "$rc"
done
