#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# util2.sh ACCOUNT COMMAND ARGS: runs COMMAND with ARGS and passes its standard output on. A
# COMMAND with a / (/bin/kill PID, /bin/dd bs=.. iseek=.. if=.. count=1) is run as it is; a plain
# name (makefile.sh, putfile.sh) is a script of this folder.
here=$(dirname "$0")
[ $# -ge 2 ] || { echo "util2.sh: no command"; exit 1; }
shift
cmd=$1
shift
case $cmd in
  */*) exec "$cmd" "$@" ;;
  *) [ -f "$here/$cmd" ] || { echo "util2.sh: $cmd not found"; exit 1; }
     exec /bin/sh "$here/$cmd" "$@" ;;
esac
