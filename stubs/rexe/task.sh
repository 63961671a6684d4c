#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# task.sh ACCOUNT DIR TASK PARAMFILE TASKID FNAME FCLASS CLIENT: runs reduction task TASK as a
# plain stand-in (no reduction is done). It prints "TASK: <TASK>" and the lines of PARAMFILE, a text
# block summing up its inputs (spectra or raw data, see util.sh for the layout), the selection of
# the spectrum window and the output, then (++LLL) a list line per selected spectrum or per raw
# data file. When spname2 names an output, the selected spectra are written to
# DIR/spname2.class2.1.nsm. GAUSF in interactive mode (mode=2) plots the first selected spectrum
# in the graphics window and writes the fitting range of component 1, taken from two clicks, into
# PARAMFILE (fitmin1, fitmax1), which it leaves otherwise as it was. FNAME and FCLASS are unused.
here=$(dirname "$0")
. "$here/lib.sh"
set -f
acc=$1 dir=$2 task=$3 pf=$4 n=$5 client=$8
record "$task" "$acc" "$client"

# par NAME: the value of parameter NAME (name(type,n)=value or name=value) without outer blanks
par() { sed -n "s/^$1([^)]*)=//p; s/^$1=//p" "$pf" | sed -n '1{s/^ *//; s/ *$//; p;}'; }

echo "TASK: $task"
sed 's/^/  /' "$pf"

list=$(grep '^File[0-9]*=' "$pf")
if grep -q '^rawname(' "$pf"; then
  kind=raw
  raw=$(par rawname)
  rn=$(printf '%.8s' "$raw")
  rc=$(echo ${raw#"$rn"})
  rn=$(echo $rn)
  files=$(inputs "$rn" "$rc" "$(par rawseq)" nqm "$list")
elif grep -q '^spname(' "$pf"; then
  kind=spectra
  files=$(inputs "$(par spname)" "$(par class)" "" nsm "$list")
else
  kind=none files=
fi
IFS=$nl
for f in $files; do
  [ -f "$f" ] || { echo "$task: $f not found"; exit 0; }
done
if [ -z "$files" ] && [ $kind != none ]; then echo "$task: no input file"; exit 0; fi

# spectra ACT: reads the input spectra. ACT sum: the text block, writing the output, the list;
# ACT first: the number and line of the first selected spectrum.
spectra() {
  awk -v act="$1" -v task="$task" -v sel="$(par spwindow)" -v out="$out" -v omsg="$omsg" '
    BEGIN { gsub(/[ \t]/, "", sel); all = sel == "" || sel == "*"; nsel = split(sel, r, ",") }
    function chosen(k,   i, b, m) {
      if (all) return 1
      for (i = 1; i <= nsel; i++) {
        m = split(r[i], b, "-")
        if (m == 1 && b[1] ~ /^[0-9]+$/ && k == b[1] + 0) return 1
        if (m == 2 && b[1] ~ /^[0-9]+$/ && b[2] ~ /^[0-9]+$/ && (k - b[1]) * (k - b[2]) <= 0) return 1
      }
      return 0
    }
    FNR == 1 { while (++fi < ARGC && ARGV[fi] != FILENAME) ; }
    /^#/ { if (fi == 1) hdr[++nh] = $0; next }
    NF == 0 { next }
    {
      k++; cnt[fi]++
      if (!chosen(k)) next
      if (act == "first") { print k, $0; exit }
      s = 0
      for (i = 14; i <= NF; i++) s += $i * $i
      lll[++ns] = sprintf("LLL:%5d %-8s %10.4f %9.4f %10.4f", k, $1, $2, $3, NF > 13 ? sqrt(s / (NF - 13)) : 0)
      if (out != "") keep[ns] = $0
    }
    END {
      if (act == "first") exit
      print "TEXT BLOCK START"
      for (i = 1; i < ARGC; i++) printf "%s: input %s: %d spectra\n", task, ARGV[i], cnt[i]
      printf "%s: selection %s: %d of %d spectra\n", task, all ? "*" : sel, ns, k
      if (out != "") {
        printf "" >out
        for (i = 1; i <= nh; i++) print hdr[i] >out
        for (i = 1; i <= ns; i++) print keep[i] >out
        close(out)
        printf "%s: output %s: %d spectra written\n", task, out, ns
      } else print omsg
      print "TEXT BLOCK END"
      print "++LLL"
      for (i = 1; i <= ns; i++) print lll[i]
    }' $files
}

case $kind in
spectra)
  out= omsg="$task: no spectra output"
  o=$(par spname2) c=$(par class2)
  if [ -n "$o" ]; then
    out=${dir%/}/$o.$c.1.nsm
    if [ -z "$c" ]; then omsg="$task: output $o has no class, not written" out=
    elif [ -e "$out" ]; then omsg="$task: output $out exists already, not written" out=
    elif ! (set -C; : >"$out") 2>/dev/null; then omsg="$task: output $out cannot be written" out=
    fi
  fi
  spectra sum ;;
raw)
  case $(sed -n 's/^R4kto2k=//p' "$pf") in
    0) m=1-2048 ;; 1) m=2049-4096 ;; 2) m=1025-3072 ;; *) m="2ch bind" ;;
  esac
  echo "TEXT BLOCK START"
  lines=
  for f in $files; do
    size=$(stat -c %s "$f")
    nrec=$((size > 23040 ? (size - 23040) / 10240 : 0))
    nfl=0 note=
    if [ -f "${f%.nqm}.nqf" ]; then nfl=$(tr -cd 1 <"${f%.nqm}.nqf" | wc -c); else note=" (no flag file)"; fi
    echo "$task: input $f: $nrec records, $nfl flagged$note"
    lines="$lines
LLL:${f##*/} $nrec records $nfl flagged 4096=>2048: $m"
  done
  echo "$task: 4096=>2048 mode: $m"
  echo "$task: no spectra output (the input is raw data)"
  echo "TEXT BLOCK END"
  echo "++LLL"
  echo "${lines#?}" ;;
none)
  echo "TEXT BLOCK START"
  echo "$task: no input file parameter (spname or rawname)"
  echo "TEXT BLOCK END" ;;
esac

# GAUSF, interactive: the fitting range of component 1 from two clicks
[ "$task" = GAUSF ] && [ "$(par mode)" = 2 ] && [ $kind = spectra ] || exit 0
first=$(spectra first)
unset IFS
[ -n "$first" ] || { echo "GAUSF: no spectrum selected to plot"; exit 0; }
set -- $first
k=$1
shift
nch=$(($# - 13))
[ $nch -ge 1 ] || { echo "GAUSF: spectrum $k has no channel values"; exit 0; }
ttt_open || { echo "GAUSF: the graphics channel cannot be made"; exit 0; }
# plotting frame: x 60..990 (channel 1..n), y 100..850
printf '%s\n' "$*" | awk -v k="$k" '{
  n = NF - 13; lo = hi = $14
  for (i = 14; i <= NF; i++) { if ($i < lo) lo = $i; if ($i > hi) hi = $i }
  if (hi == lo) { lo -= 1; hi += 1 }
  print "CLEAR"
  printf "TEXT 60 920 GAUSF: spectrum %d, %s, %s GHz\n", k, $1, $13
  print "LINE 60 100 990 100"; print "LINE 990 100 990 850"; print "LINE 990 850 60 850"; print "LINE 60 850 60 100"
  printf "TEXT 5 100 %.3g\nTEXT 5 840 %.3g\nTEXT 60 60 1\nTEXT 950 60 %d\nTEXT 480 30 channel\n", lo, hi, n
  for (c = 1; c <= n; c++) {
    x = int(n > 1 ? 60 + (c - 1) * 930 / (n - 1) + 0.5 : 525); y = int(100 + ($(13 + c) - lo) * 750 / (hi - lo) + 0.5)
    if (c > 1) print "LINE", px, py, x, y
    px = x; py = y
  }
  if (n == 1) { print "LINE", x - 10, y, x + 10, y; print "LINE", x, y - 10, x, y + 10 }
}' >&3

# click PROMPT: the channel of a click, marked with a vertical line; false when the window closed
click() {
  cursor "$@" || return 1
  set -- $(awk -v x="$cx" -v n=$nch 'BEGIN {
    c = n > 1 ? int(1 + (x - 60) * (n - 1) / 930 + 0.5) : 1; c = c < 1 ? 1 : c > n ? n : c
    print c, int(n > 1 ? 60 + (c - 1) * 930 / (n - 1) + 0.5 : 525) }')
  echo "LINE $2 100 $2 850" >&3
  ch=$1
}
click Click the start of the fitting range || closed GAUSF
a=$ch
click Click the end of the fitting range || closed GAUSF
b=$ch
[ "$a" -le "$b" ] || { b=$a; a=$ch; }
new=$(awk -v a="$a" -v b="$b" '/^fitmin1\(/ { sub(/=.*/, "=" a) } /^fitmax1\(/ { sub(/=.*/, "=" b) } { print }' "$pf") &&
  printf '%s\n' "$new" >"$pf"
echo "GAUSF: fitting range of component 1: $a - $b"
ttt_close
