#!/bin/bash
# Compiles and starts the stand-in backend (StandInServer.java and its area classes), after making its
# TLS keystore and the app's truststore once.
#   stubs/server/run.sh          foreground
#   stubs/server/run.sh start    background; waits until it answers; pid in target/standin/server.pid, log in target/standin/server.log
#   stubs/server/run.sh stop     stops the background server
# Ports: HTTP_PORT (default 80), HTTPS_PORT (default 443); address STANDIN_IP (default 127.0.0.1, any
# 127.x.y.z: a hosts file naming it lets several servers run side by side). Store password: changeit.
set -e
cd "$(dirname "$0")/../.."
dir=target/standin; pass=changeit; http=${HTTP_PORT:-80}; https=${HTTPS_PORT:-443}; ip=${STANDIN_IP:-127.0.0.1}
mkdir -p $dir

if [ "$1" = stop ]; then
  [ -f $dir/server.pid ] || { echo "not running"; exit 0; }
  pid=$(cat $dir/server.pid); kill "$pid" 2>/dev/null || true
  while kill -0 "$pid" 2>/dev/null; do sleep 0.2; done
  rm -f $dir/server.pid; echo "stopped $pid"; exit 0
fi

if [ ! -f $dir/keystore.p12 ] || [ stubs/server/hosts -nt $dir/keystore.p12 ]; then
  rm -f $dir/keystore.p12 $dir/truststore.p12 $dir/standin.crt
  san=$(tr ' ' '\n' < stubs/server/hosts | grep -v '^127\.0\.0\.1$' | grep . | sed 's/^/dns:/' | paste -sd,)
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=api.shop.example" \
    -ext "SAN=$san,ip:127.0.0.1" -storetype PKCS12 -keystore $dir/keystore.p12 -storepass $pass -keypass $pass
  keytool -exportcert -rfc -alias standin -keystore $dir/keystore.p12 -storepass $pass -file $dir/standin.crt
  keytool -importcert -noprompt -alias standin -file $dir/standin.crt -storetype PKCS12 \
    -keystore $dir/truststore.p12 -storepass $pass
fi

rm -rf $dir/classes && javac -encoding UTF-8 -d $dir/classes stubs/server/*.java
cmd=(java -cp $dir/classes StandInServer http=$http https=$https bind=$ip keystore=$dir/keystore.p12 storepass=$pass)
if [ "$1" != start ]; then exec "${cmd[@]}"; fi

nohup "${cmd[@]}" > $dir/server.log 2>&1 &
echo $! > $dir/server.pid
for i in $(seq 60); do
  curl -sf "http://$ip:$http/index.php/app/user/auth/startScreen" > /dev/null && { echo "started $(cat $dir/server.pid)"; exit 0; }
  kill -0 "$(cat $dir/server.pid)" 2>/dev/null || break
  sleep 0.5
done
echo "server did not answer; see $dir/server.log"; exit 1
