#!/bin/sh
# Stand-in for the outside quote servers: makes the quote server's self-signed certificate for the
# hosts in ./hosts (keystore.p12) and a trust store holding it (truststore.p12), once, in $1.
set -e
dir="$1"
[ -f "$dir/keystore.p12" ] && [ -f "$dir/truststore.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/keystore.p12" "$dir/truststore.p12" "$dir/quoteserver.cer"
san=$(grep -v '^#' "$(dirname "$0")/hosts" | awk 'NF>1 {printf "%sdns:%s", (n++ ? "," : ""), $2}')
keytool -genkeypair -alias quoteserver -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=quote-server stand-in" -ext "SAN=$san" \
    -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass changeit -keypass changeit
keytool -exportcert -alias quoteserver -keystore "$dir/keystore.p12" -storepass changeit -file "$dir/quoteserver.cer"
keytool -importcert -noprompt -alias quoteserver -file "$dir/quoteserver.cer" \
    -storetype PKCS12 -keystore "$dir/truststore.p12" -storepass changeit
