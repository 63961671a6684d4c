#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# makefile.sh OUT: makes the empty file OUT for an upload. Prints N when it was made, -N when OUT
# was there already (left as it is), 0 when it cannot be made; N is picked so that the client's
# temporary file /tmp/put<N> does not exist.
out=$1
n=$$
while [ -e "/tmp/put$n" ]; do n=$((n + 1)); done
if [ -z "$out" ]; then
  echo 0
elif [ -e "$out" ]; then
  echo "-$n"
elif (set -C; : >"$out") 2>/dev/null; then
  echo "$n"
else
  echo 0
fi
