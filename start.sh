#!/bin/sh
# Starts the product: builds it when target/product is missing, then runs the pure-Java Equinox
# launcher with its own configuration and workspace folders under $LANVOVIK_HOME (default
# ~/.lanvovik), under Xvfb when there is no display. More Eclipse arguments may follow.
ROOT=$(cd "$(dirname "$0")" && pwd)
PRODUCT="$ROOT/target/product"
HOME_DIR=${LANVOVIK_HOME:-$HOME/.lanvovik}
if [ ! -f "$PRODUCT/plugins/com.lanvovik.core.jar" ]; then
	(cd "$ROOT" && mvn -B -q package -DskipTests) || exit 1
fi
mkdir -p "$HOME_DIR/configuration" "$HOME_DIR/workspace"
cp "$PRODUCT/configuration/config.ini" "$HOME_DIR/configuration/config.ini"
set -- java $JAVA_OPTS -jar "$PRODUCT/plugins/org.eclipse.equinox.launcher.jar" \
	-install "$PRODUCT" -configuration "$HOME_DIR/configuration" -data "$HOME_DIR/workspace" \
	-consoleLog -nosplash "$@"
if [ -z "$DISPLAY" ]; then
	exec xvfb-run -a -s "-screen 0 1280x1024x24" "$@"
fi
exec "$@"
