#!/usr/bin/env bash
# Starts the app here: the backend from stubs/ on 127.0.0.1:8790, then the app under Robolectric,
# which does Android's part (AppStart: creates AppApplication, launches FlashActivity and follows
# the start to MainActivity, printing what each screen shows).
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile
gson=$(find ~/.m2/repository/com/google/code/gson/gson/2.10.1 -name 'gson-2.10.1.jar')
java -cp "target/classes:$gson" backend.CallServer 8790 > target/backend.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q -B surefire:test -Dtest=AppStart -DtrimStackTrace=true
