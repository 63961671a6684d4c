#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# putfile.sh OUT TMP: appends the file TMP (a record of an upload) to OUT; the exit status is not
# zero when that fails.
[ -n "$1" ] && [ -f "$2" ] || exit 1
cat "$2" >>"$1"
