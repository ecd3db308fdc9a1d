#!/bin/sh
# Machine prerequisites for `mvn test` (run as root on a clean Debian 12 machine; .ci/run does this first).
# Java 17 and Maven 3.8+ are assumed present. Everything else comes from Maven Central.
set -eu
if ! command -v aapt >/dev/null 2>&1 || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y --no-install-recommends aapt android-framework-res
fi
aapt version
