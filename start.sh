#!/bin/bash
# Opens the Eclipse 3.3 workbench with the plug-in and the stand-ins that `mvn -q -DskipTests package`
# laid out in target/, on the display in $DISPLAY.
# Usage: bash start.sh [workspace folder, default workspace] [application id, default the workbench]
[ $# -gt 0 ] && set -- "$(realpath -m "$1")" "${@:2}"
cd "$(dirname "$0")" || exit 1
exec java --add-opens java.base/java.net=ALL-UNNAMED -Dorg.eclipse.swt.internal.gtk.disablePrinting=true \
	-cp target/launcher:target/host/plugins/org.eclipse.osgi-3.3.0-v20070530.jar Launcher "$@"
