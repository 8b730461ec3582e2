#!/bin/sh
# Stand-in for the wallbox REST API (server.py beside this), for the project's tests and tries:
# makes the self-signed certificate it serves. Usage: make-cert.sh DIR [PFX_PASSWORD]
# Writes DIR/wallbox-rest.crt and DIR/wallbox-rest.key (CN and SAN localhost / 127.0.0.1);
# with a password also DIR/wallbox-rest.p12 (the same pair as PKCS#12, to try certificate uploads).
set -e
dir=${1:?usage: make-cert.sh DIR [PFX_PASSWORD]}
mkdir -p "$dir"
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=localhost" \
    -addext "subjectAltName=DNS:localhost,IP:127.0.0.1" \
    -keyout "$dir/wallbox-rest.key" -out "$dir/wallbox-rest.crt" 2>/dev/null
if [ -n "$2" ]; then
    openssl pkcs12 -export -in "$dir/wallbox-rest.crt" -inkey "$dir/wallbox-rest.key" \
        -passout stdin -out "$dir/wallbox-rest.p12" <<PW
$2
PW
fi
echo "$dir/wallbox-rest.crt $dir/wallbox-rest.key"
