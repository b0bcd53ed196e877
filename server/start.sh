#!/usr/bin/env bash
# Starts the program on this machine: MariaDB with the schema, the local stand-ins of the outside
# servers, and WildFly with the application deployed. Builds it first if it is not built yet.
# Usage: server/start.sh        Stop with: server/stop.sh
# Another instance beside the first: SMARTMAN_WORK (its folder), SMARTMAN_DB (its database) and
# SMARTMAN_PORT_OFFSET (added to WildFly's ports) set before the call.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD
WORK=${SMARTMAN_WORK:-$ROOT/server/work}
WILDFLY_VERSION=26.1.3.Final
MARIADB_DRIVER_VERSION=3.5.6
JBOSS_HOME=$WORK/wildfly-$WILDFLY_VERSION
DB_NAME=${SMARTMAN_DB:-smartman}
DB_USER=smartman
DB_PASSWORD=smartman
DATA_DIR=/var/lib/smartman
mkdir -p "$WORK"

# The application
[ -f ear/target/smartman.ear ] || mvn -B -q install -DskipTests

# MariaDB, with the schema and the rows the program needs the first time
if ! command -v mariadbd >/dev/null; then
	apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q mariadb-server
fi
mariadb-admin ping --silent 2>/dev/null || service mariadb start
if ! mariadb -e "use $DB_NAME" 2>/dev/null; then
	mariadb -e "create database $DB_NAME character set utf8mb4;
		create user if not exists '$DB_USER'@'localhost' identified by '$DB_PASSWORD';
		grant all on $DB_NAME.* to '$DB_USER'@'localhost';"
	mariadb "$DB_NAME" < 002_tornebex/src/main/resources/sql/schema.sql
	mariadb "$DB_NAME" < 002_tornebex/src/main/resources/sql/data.sql
fi
mkdir -p "$DATA_DIR"/{files,sync,publications,temp,logs/archive,sms}

# WildFly from Maven Central, configured once
if [ ! -d "$JBOSS_HOME" ]; then
	mvn -B -q dependency:copy -Dartifact=org.wildfly:wildfly-dist:$WILDFLY_VERSION:zip -DoutputDirectory="$WORK"
	mvn -B -q dependency:copy -Dartifact=org.mariadb.jdbc:mariadb-java-client:$MARIADB_DRIVER_VERSION -DoutputDirectory="$WORK"
	unzip -q "$WORK/wildfly-dist-$WILDFLY_VERSION.zip" -d "$WORK"
	cat > "$WORK/configure.properties" <<-EOF
		mariadb.driver.jar=$WORK/mariadb-java-client-$MARIADB_DRIVER_VERSION.jar
		db.name=$DB_NAME
		db.user=$DB_USER
		db.password=$DB_PASSWORD
	EOF
	"$JBOSS_HOME/bin/jboss-cli.sh" --file=server/configure.cli --resolve-parameter-values --properties="$WORK/configure.properties"
fi

# The stand-ins of the outside servers (one set serves all instances), their TLS key and the
# trust store and host names with which the program reaches them (names of outside services that
# the code fixes are mapped to this machine)
TLS=$DATA_DIR/standin-tls
if [ ! -f "$TLS/truststore.p12" ]; then
	mkdir -p "$TLS"
	keytool -genkeypair -alias standins -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
		-ext SAN=dns:localhost,dns:vpp.itunes.apple.com,dns:itunes.apple.com,dns:android.googleapis.com,ip:127.0.0.1 \
		-storetype pkcs12 -keystore "$TLS/standins.p12" -storepass standins
	keytool -exportcert -alias standins -keystore "$TLS/standins.p12" -storepass standins -file "$TLS/standins.cer"
	keytool -importcert -noprompt -alias standins -file "$TLS/standins.cer" -storetype pkcs12 -keystore "$TLS/truststore.p12" -storepass standins
fi
echo "127.0.0.1 localhost $(hostname) vpp.itunes.apple.com itunes.apple.com android.googleapis.com" > "$TLS/hosts"
if ! (exec 3<>/dev/tcp/127.0.0.1/18101) 2>/dev/null; then
	nohup java -cp "stubs/target/stubs-1.0-SNAPSHOT.jar:$(cat stubs/target/classpath.txt)" standin.StandIns "$DATA_DIR/standins" "$TLS/standins.p12" \
		> "$WORK/standins.log" 2>&1 &
	echo $! > "$WORK/standins.pid"
fi

# WildFly with the application
if [ -f "$WORK/wildfly.pid" ] && kill -0 "$(cat "$WORK/wildfly.pid")" 2>/dev/null; then
	echo "already running (server/stop.sh stops it)"; exit 0
fi
DEPLOYMENTS=$JBOSS_HOME/standalone/deployments
rm -f "$DEPLOYMENTS"/smartman.ear*
cp ear/target/smartman.ear "$DEPLOYMENTS/"
JAVA_OPTS="-Xmx2g -Djava.net.preferIPv4Stack=true -Dmail.smtp.port=18025 -Djdk.net.hosts.file=$TLS/hosts -Djavax.net.ssl.trustStore=$TLS/truststore.p12 -Djavax.net.ssl.trustStorePassword=standins -Djava.security.auth.login.config=$ROOT/server/jaas.conf" LAUNCH_JBOSS_IN_BACKGROUND=1 JBOSS_PIDFILE="$WORK/wildfly.pid" \
	nohup "$JBOSS_HOME/bin/standalone.sh" -c standalone-full.xml -b 127.0.0.1 -Djboss.socket.binding.port-offset=${SMARTMAN_PORT_OFFSET:-0} > "$WORK/console.log" 2>&1 &
for _ in $(seq 1 180); do
	[ -f "$DEPLOYMENTS/smartman.ear.deployed" ] && break
	if [ -f "$DEPLOYMENTS/smartman.ear.failed" ]; then
		echo "deployment failed:"; cat "$DEPLOYMENTS/smartman.ear.failed"; exit 1
	fi
	sleep 2
done
[ -f "$DEPLOYMENTS/smartman.ear.deployed" ] || { echo "not deployed in time, see $JBOSS_HOME/standalone/log/server.log"; exit 1; }
echo "running: http://localhost:$((8080 + ${SMARTMAN_PORT_OFFSET:-0}))/smartman (logs: $JBOSS_HOME/standalone/log/server.log, smartman.log)"
