#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# ntask.sh: prints a task number N (1, 2, ...) that no running task holds, reserved by making the
# record directory /tmp/nsid<N> (the smallest N whose mkdir succeeds). First removes the records
# of tasks that have ended (the pid in their task file is gone) and records without a task file
# older than a minute.
here=$(dirname "$0")
. "$here/lib.sh"
now=$(date +%s)
for d in /tmp/nsid*; do
  [ -d "$d" ] || continue
  case ${d#/tmp/nsid} in ''|*[!0-9]*) continue ;; esac
  if [ -f "$d/task" ]; then
    read -r pid rest <"$d/task"
    alive "$pid" || rm -rf "$d" 2>/dev/null
  elif [ $((now - $(stat -c %Y "$d"))) -gt 60 ]; then
    rm -rf "$d" 2>/dev/null
  fi
done
n=1
until mkdir "/tmp/nsid$n" 2>/dev/null; do
  n=$((n + 1))
  [ $n -le 9999 ] || exit 1
done
echo $n
