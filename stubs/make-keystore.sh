#!/bin/bash
# Makes the stand-in server's key pair (PKCS12, password "changeit").
# The same file serves as key store and trust store. Usage: make-keystore.sh <file.p12>
set -e
if [ -z "$1" ]; then echo "usage: $0 <keystore.p12>" >&2; exit 1; fi
[ -e "$1" ] && exit 0
keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 \
  -storetype PKCS12 -keystore "$1" -storepass changeit -keypass changeit \
  -dname CN=standin \
  -ext SAN=dns:localhost,dns:account.site.example,dns:push.site.example,dns:api.example,dns:media.site.example,dns:api.twitter.com,dns:plan.site.example,ip:127.0.0.1
