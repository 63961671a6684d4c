# Part of the stand-in for the reduction server, which cannot be had on these machines.
# lib.sh: shell functions the other scripts share (sourced by them, not run). The data files' layout
# is described at the top of util.sh. Callers set $dir (the data directory) and, for a task, $n (its
# task number).

# nl: a newline, the IFS for a list of paths a line each (a data directory may hold blanks)
nl='
'

# alive PID: true while process PID runs (a zombie, which has ended, does not count)
alive() {
  case $1 in ''|*[!0-9]*) return 1 ;; esac
  set -- "$(ps -o stat= -p "$1" 2>/dev/null)"
  case $1 in ''|Z*) return 1 ;; esac
}

# num S: S without leading zeros ("01" -> 1)
num() {
  set -- "${1#"${1%%[!0]*}"}"
  echo "${1:-0}"
}

# lowest NAME CLASS TYPE: the path of NAME.CLASS.<lowest SEQ>.TYPE in $dir (CLASS '*': any class),
# or, when there is none, the pattern with '*' for what is missing (a subshell, globbing on)
lowest() (
  set +f
  best= bs=
  for f in "${dir%/}/$1".*."$3"; do
    r=${f##*/}; r=${r#"$1".}; r=${r%."$3"}; c=${r%.*}; s=${r##*.}
    case $c in *.*) continue ;; esac
    case $s in ''|*[!0-9]*) continue ;; esac
    [ "$2" = '*' ] || [ "$c" = "$2" ] || continue
    [ -f "$f" ] || continue
    s=$(num "$s")
    if [ -z "$bs" ] || [ "$s" -lt "$bs" ]; then best=$f bs=$s; fi
  done
  echo "${best:-${dir%/}/$1.$2.*.$3}"
)

# inputs NAME CLASS SEQ TYPE LIST: the input files, a path a line: NAME.CLASS.SEQ.TYPE (the lowest
# SEQ when SEQ is empty) or, when NAME begins with MULTIFIL, the entries FileK=N.C.S of LIST (lines
# or a comma-joined list) as N.C.S.TYPE, in the order given. Missing files are printed as well.
inputs() {
  case $1 in
    MULTIFIL*)
      printf '%s\n' "$5" | tr ',' '\n' | sed -n 's/^ *File[0-9][0-9]*=//p' |
        while IFS= read -r v; do
          c=${v#*.}
          echo "${dir%/}/${v%%.*}.${c%.*}.$(num "${v##*.}").$4"
        done ;;
    *)
      if [ -n "$3" ]; then echo "${dir%/}/$1.$2.$(num "$3").$4"; else lowest "$1" "$2" "$4"; fi ;;
  esac
}

# record NAME ACCOUNT CLIENT: the record of task $n while it runs, /tmp/nsid$n/task, removed
# (with the graphics channel) when the script exits normally. TERM is not trapped: a kill ends
# the script at once; ntask.sh and clear.sh remove what it leaves.
record() {
  case $n in ''|*[!0-9]*) return 1 ;; esac
  mkdir -p "/tmp/nsid$n" 2>/dev/null
  echo "$$ $1 $2 $3" >"/tmp/nsid$n/task.$$" && mv "/tmp/nsid$n/task.$$" "/tmp/nsid$n/task"
  trap 'rm -f "/tmp/ttt${n}p" "/tmp/ttt${n}r"; rm -rf "/tmp/nsid$n"; [ -z "$watch" ] || kill $watch 2>/dev/null' EXIT
}

# ttt_open: makes and opens the graphics (TTT) channel of task $n, protocol on fd 3, replies on
# fd 4 (see NsTttCanvas.java for the protocol), then tells the client with ++TTT. As the channel is
# held open both ways, a read of it never ends by itself: a watcher (holding none of the task's
# files) ends the task when the client that started it has gone (the task's parent changed).
ttt_open() {
  rm -f "/tmp/ttt${n}p" "/tmp/ttt${n}r"
  mkfifo "/tmp/ttt${n}p" "/tmp/ttt${n}r" || return 1
  (while kill -0 $$; do [ $(ps -o ppid= -p $$) = $PPID ] || kill $$; sleep 2; done) >/dev/null 2>&1 </dev/null &
  watch=$!
  exec 3<>"/tmp/ttt${n}p" 4<>"/tmp/ttt${n}r"
  echo "++TTT"
}

# ttt_close: ends the graphics session
ttt_close() {
  exec 3>&- 4>&-
  rm -f "/tmp/ttt${n}p" "/tmp/ttt${n}r"
  kill $watch 2>/dev/null
  watch=
}

# closed NAME: ends the graphics session, and the task, after the window was closed
closed() {
  ttt_close
  echo "$1: graphics window closed"
  exit 0
}

# cursor PROMPT...: asks for the cursor; sets cx, cy from the reply; false when the window was
# closed (code 999)
cursor() {
  echo "CURSOR $*" >&3
  read -r cn ck cx cy cc <&4 || return 1
  case ${cx#-} in ''|*[!0-9]*) cx=0 ;; esac
  case ${cy#-} in ''|*[!0-9]*) cy=0 ;; esac
  [ "$cc" != 999 ]
}

# awk function sexa(v, u, pad): v (degrees) as the sexagesimal text NsWinCoord.c2r reads, in hours
# (v / 15) when u is "h", else in degrees; pad 1 gives two-digit fields (+05h35m17.3s), pad 0 none
# (+0d1m30.0s)
SEXA='function sexa(v, u, pad,   s, t, a, b) {
  s = v < 0 ? "-" : "+"; if (v < 0) v = -v; if (u == "h") v /= 15
  t = int(v * 36000 + 0.5); a = int(t / 36000); b = int((t % 36000) / 600); t = (t % 600) / 10
  return sprintf(pad ? "%s%02d%s%02dm%04.1fs" : "%s%d%s%dm%.1fs", s, a, u, b, t)
}'
