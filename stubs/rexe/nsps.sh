#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# nsps.sh: a line per running task (a task record /tmp/nsid<N>/task whose pid is alive), fields
# separated by single spaces as NswTask reads them:
#   PID START CPU NAME ACCOUNT CLIENT TASKID
# START the start time hh:mm:ss (ps -o start=), CPU the cpu time (ps -o time=).
here=$(dirname "$0")
. "$here/lib.sh"
for t in /tmp/nsid*/task; do
  [ -f "$t" ] || continue
  id=${t#/tmp/nsid}; id=${id%/task}
  case $id in ''|*[!0-9]*) continue ;; esac
  read -r pid name acc client <"$t"
  alive "$pid" || continue
  start=$(ps -o start= -p "$pid" | tr -d ' ')
  # an older process shows a date; take the time of day from lstart then
  case $start in [0-9]*:[0-9][0-9]:[0-9][0-9]) ;; *) start=$(ps -o lstart= -p "$pid" | awk '{ print $4 }') ;; esac
  cpu=$(ps -o time= -p "$pid" | tr -d ' ')
  echo "$pid $start $cpu $name $acc $client $id"
done
