#!/usr/bin/env bash
# Makes, once, the TLS key and self-signed certificate of the Parse server stand-in, for the host names
# that the app and the stand-in's data use. The stand-in serves HTTPS with it, and the JVM of every run
# and test trusts it (javax.net.ssl.trustStore in pom.xml's argLine).
# Usage: stubs/server/make-keystore.sh <keystore file>
set -euo pipefail
[ -f "$1" ] && exit 0
mkdir -p "$(dirname "$1")"
keytool -genkeypair -keystore "$1" -storetype PKCS12 -storepass standin -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=origin.example \
    -ext SAN=dns:origin.example,dns:mirror.example,dns:legacy-host.example,dns:content-host.example
