#!/usr/bin/env bash
# Stand-in for the app's backend: builds stubs/backend/BackendServer.java, runs it on
# https://127.0.0.1:443 (BACKEND_HOST binds another loopback address; src/test/etc/hosts points the app's *.example hosts at 127.0.0.1), runs CMD, stops the server
# and exits with CMD's status. Run from the project root:  bash stubs/backend/with-backend.sh CMD...
set -euo pipefail
B=target/backend; K=target/tls; GSON=$B/lib/gson-2.10.1.jar; HOST=${BACKEND_HOST:-127.0.0.1}
mkdir -p $B/classes $B/lib $K
if [ ! -f $GSON ]; then
  mvn -q dependency:copy -Dartifact=com.google.code.gson:gson:2.10.1 -DoutputDirectory=$B/lib
fi
if [ ! -f $B/classes/BackendServer.class ] || [ stubs/backend/BackendServer.java -nt $B/classes/BackendServer.class ]; then
  javac -encoding UTF-8 -d $B/classes -cp $GSON stubs/backend/BackendServer.java
fi
# every host the app names ("*.example" alone does not cover api.animalhub.example)
SAN=dns:service.example,dns:*.example
for h in app api api.animalhub backend animalcare classifieds api-host pets-api egypets app-backend; do SAN=$SAN,dns:$h.example; done
if [ ! -f $K/truststore.p12 ] || ! keytool -list -v -keystore $K/server.p12 -storepass changeit 2>/dev/null | grep -q api.animalhub.example; then
  rm -f $K/server.p12 $K/service.pem $K/truststore.p12
  keytool -genkeypair -alias service -keyalg RSA -keysize 2048 -validity 3650 -dname CN=service.example \
    -ext SAN=$SAN -keystore $K/server.p12 -storetype PKCS12 -storepass changeit
  keytool -exportcert -rfc -alias service -keystore $K/server.p12 -storepass changeit -file $K/service.pem
  keytool -importcert -noprompt -alias service -file $K/service.pem -keystore $K/truststore.p12 -storetype PKCS12 -storepass changeit
fi
java -Djava.awt.headless=true -Dfile.encoding=UTF-8 -cp $B/classes:$GSON BackendServer $HOST $K/server.p12 changeit \
  stubs/backend/seed.json > $B/server.log 2>&1 &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true; wait $SERVER 2>/dev/null || true' EXIT
UP=
for i in $(seq 1 150); do
  if ! kill -0 $SERVER 2>/dev/null; then break; fi
  if (exec 3<>/dev/tcp/$HOST/443) 2>/dev/null; then UP=1; break; fi
  sleep 0.2
done
if [ -z "$UP" ]; then echo "backend did not start:" >&2; cat $B/server.log >&2; exit 1; fi
set +e
"$@"
RC=$?
exit $RC
