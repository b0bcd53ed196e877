#!/usr/bin/env bash
# Runs one of the command-line programs of the core: server/run.sh <main class> [arguments]
# With the core's classes and libraries (classpath written once into 002_tornebex/target) and,
# for the programs that read the database, the program's database through Hibernate's own
# connections (SMARTMAN_DB, default smartman; started with server/start.sh). Mail goes to the
# port of mail.smtp.port (18025, the local stand-in), log lines to the console.
set -euo pipefail
cd "$(dirname "$0")/.."
DRIVER=$HOME/.m2/repository/org/mariadb/jdbc/mariadb-java-client/3.5.6/mariadb-java-client-3.5.6.jar
[ -f 002_tornebex/target/tornebex-1.0-SNAPSHOT.jar ] || mvn -B -q install -DskipTests
[ -f 002_tornebex/target/classpath.txt ] || mvn -B -q dependency:build-classpath -pl 002_tornebex -Dmdep.outputFile=target/classpath.txt
[ -f "$DRIVER" ] || mvn -B -q dependency:get -Dartifact=org.mariadb.jdbc:mariadb-java-client:3.5.6
exec java -Dmail.smtp.port=18025 -Dlog4j.configuration=file:server/run-log4j.properties \
	-Dhibernate.connection.provider_class=org.hibernate.connection.DriverManagerConnectionProvider \
	-Dhibernate.connection.driver_class=org.mariadb.jdbc.Driver \
	-Dhibernate.connection.url=jdbc:mariadb://localhost:3306/${SMARTMAN_DB:-smartman} \
	-Dhibernate.connection.username=smartman -Dhibernate.connection.password=smartman \
	-cp "002_tornebex/target/tornebex-1.0-SNAPSHOT.jar:$(cat 002_tornebex/target/classpath.txt):$DRIVER" "$@"
