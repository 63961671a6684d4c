#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# clear.sh: removes what this user's earlier runs left in /tmp: the parameter files /tmp/prm<N>,
# the upload buffers /tmp/put<N>, the graphics channels /tmp/ttt<N>p and /tmp/ttt<N>r and the
# task records /tmp/nsid<N>, except those of a task still running (its record's pid alive) and
# records younger than a minute that have no pid yet (a task being started).
here=$(dirname "$0")
. "$here/lib.sh"
now=$(date +%s)
for f in /tmp/prm* /tmp/put* /tmp/ttt*p /tmp/ttt*r /tmp/nsid*; do
  [ -O "$f" ] || continue
  b=${f#/tmp/}; b=${b#prm}; b=${b#put}; b=${b#ttt}; b=${b#nsid}
  case $f in /tmp/ttt*) b=${b%?} ;; esac
  case $b in ''|*[!0-9]*) continue ;; esac
  case $f in
    /tmp/put*) ;;
    *) if [ -f "/tmp/nsid$b/task" ]; then
         read -r pid rest <"/tmp/nsid$b/task"
         alive "$pid" && continue
       elif [ -d "/tmp/nsid$b" ] && [ $((now - $(stat -c %Y "/tmp/nsid$b"))) -lt 60 ]; then
         continue
       fi ;;
  esac
  rm -rf "$f"
done
