#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# pmset.sh ACCOUNT DIR MODE TASKID FILE CLASS COORD PJMODE [PARAMS]: the position map of the input
# spectra (FILE.CLASS, CLASS X: any class, the lowest SEQ; FILE MULTIFIL: the FileK=N.C.S entries
# of PARAMS, a comma-joined list; layout at the top of util.sh). Plots a cross and the number of
# each spectrum in the graphics window, at RA,DEC (COORD 1), GL,GB (2), DGL,DGB (5) or DRA,DDEC
# (others), x growing to the left except for COORD 6 and 7, then answers clicks:
#   MODE 1 (map area), 2 (line): two clicks, after each a line: x left-justified in 16 columns,
#     then y, as NsWinCoord.c2r reads them (COORD 1: x in hours, y in degrees, +05h35m17.3s
#     +22d00m52.0s; COORD 2: both in degrees; offsets: +0d1m30.0s for 90")
#   MODE 3 (spectrum window): one click, the number of the spectrum nearest to it.
# Its messages begin with PMSET; it prints no other lines but ++TTT and the answers. PJMODE is unused.
here=$(dirname "$0")
. "$here/lib.sh"
set -f
acc=$1 dir=$2 mode=$3 n=$4 file=$5 class=$6 coord=$7 params=$9
record PMSET "$acc" "$(hostname)"

[ "$class" = X ] && class='*'
files=$(inputs "$file" "$class" "" nsm "$params")
names=
IFS=$nl
for f in $files; do
  [ -f "$f" ] || { echo "PMSET: $f not found"; exit 0; }
  f=${f##*/}; names="$names, ${f%.nsm}"
done
names=${names#, }
[ -n "$files" ] || { echo "PMSET: no input file"; exit 0; }
ns=$(awk '!/^#/ && NF { k++ } END { print k + 0 }' $files)
unset IFS
[ "$ns" -gt 0 ] || { echo "PMSET: no spectra in $names"; exit 0; }
echo "PMSET: $ns spectra of $names"

# pm ACT: ACT plot: the map's protocol; near: the number of the spectrum nearest to (cx,cy); at:
# the position of (cx,cy). Plotting frame 100..900 on both axes.
pm() (
  IFS=$nl
  awk -v act="$1" -v coord="$coord" -v cx="$cx" -v cy="$cy" -v title="PMSET: $names, $ns spectra" "$SEXA"'
    function px(v) { return int(flip ? 900 - (v - x0) * 800 / (x1 - x0) + 0.5 : 100 + (v - x0) * 800 / (x1 - x0) + 0.5) }
    function py(v) { return int(100 + (v - y0) * 800 / (y1 - y0) + 0.5) }
    function fx(v) { return coord == 1 ? sexa(v, "h", 1) : coord == 2 ? sexa(v, "d", 1) : sexa(v / 3600, "d", 0) }
    function fy(v) { return coord == 1 || coord == 2 ? sexa(v, "d", 1) : sexa(v / 3600, "d", 0) }
    /^#/ || NF == 0 { next }
    {
      k++
      if (coord == 1) { x[k] = $2; y[k] = $3 } else if (coord == 2) { x[k] = $6; y[k] = $7 }
      else if (coord == 5) { x[k] = $8; y[k] = $9 } else { x[k] = $4; y[k] = $5 }
      x[k] += 0; y[k] += 0
    }
    END {
      flip = coord != 6 && coord != 7; d = coord == 1 || coord == 2 ? 1 / 60 : 60
      x0 = x1 = x[1]; y0 = y1 = y[1]
      for (i = 2; i <= k; i++) {
        if (x[i] < x0) x0 = x[i]; if (x[i] > x1) x1 = x[i]
        if (y[i] < y0) y0 = y[i]; if (y[i] > y1) y1 = y[i]
      }
      m = x1 > x0 ? (x1 - x0) / 10 : d / 2; x0 -= m; x1 += m
      m = y1 > y0 ? (y1 - y0) / 10 : d / 2; y0 -= m; y1 += m
      if (act == "plot") {
        split(coord == 1 ? "RA DEC" : coord == 2 ? "GL GB" : coord == 5 ? "dGL dGB" : "dRA dDEC", a, " ")
        print "CLEAR"
        print "TEXT 100 960 " title
        print "LINE 100 100 900 100"; print "LINE 900 100 900 900"; print "LINE 900 900 100 900"; print "LINE 100 900 100 100"
        print "TEXT 480 20 " a[1]; print "TEXT 5 500 " a[2]
        print "TEXT 100 50 " fx(flip ? x1 : x0); print "TEXT 790 50 " fx(flip ? x0 : x1)
        print "TEXT 5 70 " fy(y0); print "TEXT 5 915 " fy(y1)
        for (i = 1; i <= k; i++) {
          u = px(x[i]); v = py(y[i])
          print "LINE", u - 8, v, u + 8, v; print "LINE", u, v - 8, u, v + 8; print "TEXT", u + 6, v + 6, i
        }
      } else if (act == "near") {
        for (i = 1; i <= k; i++) {
          e = (px(x[i]) - cx) ^ 2 + (py(y[i]) - cy) ^ 2
          if (i == 1 || e < best) { best = e; b = i }
        }
        print b
      } else {
        u = flip ? (900 - cx) / 800 : (cx - 100) / 800
        printf "%-16s%s\n", fx(x0 + u * (x1 - x0)), fy(y0 + (cy - 100) / 800 * (y1 - y0))
      }
    }' $files
)

ttt_open || { echo "PMSET: the graphics channel cannot be made"; exit 0; }
pm plot >&3
case $mode in
1|2)
  if [ "$mode" = 1 ]; then w1="bottom left corner of the map area" w2="top right corner of the map area"
  else w1="start point of the line" w2="end point of the line"; fi
  cursor Click the "$w1" || closed PMSET
  echo "LINE $((cx - 8)) $((cy - 8)) $((cx + 8)) $((cy + 8))" >&3
  echo "LINE $((cx - 8)) $((cy + 8)) $((cx + 8)) $((cy - 8))" >&3
  pm at
  ax=$cx ay=$cy
  cursor Click the "$w2" || closed PMSET
  if [ "$mode" = 1 ]; then
    printf 'LINE %s %s %s %s\n' $ax $ay $cx $ay $cx $ay $cx $cy $cx $cy $ax $cy $ax $cy $ax $ay >&3
  else
    echo "LINE $ax $ay $cx $cy" >&3
  fi
  pm at ;;
*)
  cursor Click a spectrum || closed PMSET
  pm near ;;
esac
ttt_close
