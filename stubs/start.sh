#!/bin/bash
# Starts the stand-in school server (stubs/server) and the app from its launcher icon under
# Robolectric, follows it to the screen it reaches and saves that screen as target/screen.png.
# ./stubs/start.sh                      -> the login screen
# ./stubs/start.sh 13800000001:123456   -> logs in and shows the home screen
#                                          (user:password[:child index] for a parent of several)
cd "$(dirname "$0")/.."
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false ${1:+-Dlogin=$1}
