#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# util.sh ACCOUNT DIR WORK MODE ARGS: the file utilities of the file manager and the task windows,
# done on the local data directory DIR. Lines that begin with WORK's first five letters are
# messages, all other lines are the result.
#   DELFIL NAME CLASS SEQ TYPE         delete the file (nqm: with its nqf)
#   RENFIL NAME CLASS SEQ TYPE NEW     rename to NEW = NEWNAME.NEWCLASS[.NEWSEQ] (nqm: with its nqf)
#   DUPFIL NAME CLASS SEQ TYPE NEW     copy, as RENFIL
#   HEDFIL NAME CLASS SEQ TYPE         the file's header lines
#   SPLST NAME CLASS SEQ TYPE LISTTYPE a heading and a line per spectrum, columns by LISTTYPE 1-4
#   SPALL FILE CLASS [PARAMS]          the selection of every spectrum, 1-N (CLASS X: any class,
#                                      FILE MULTIFIL: the FileK=N.C.S entries of PARAMS, a,b,...)
#   ATTFIL NAME CLASS SEQ TYPE         RECL,NREC (MODE 1: the file's full path, or 0 when it
#                                      cannot be opened)
#
# The data directory. Data files are named NAME.CLASS.SEQ.TYPE: NAME at most 8 characters, CLASS at
# most 12, SEQ a plain integer (no zero padding in the name; "01" is taken as 1 in arguments), TYPE
# one of:
#   nsm  spectra, text. Lines beginning with # are header lines. Every other non-empty line is one
#        spectrum, fields separated by white space:
#          OBJECT RA DEC DRA DDEC GL GB DGL DGB DATE TIME ARY FREQ v1 v2 ... vn
#        RA, DEC, GL, GB in degrees; DRA, DDEC, DGL, DGB offsets in arcseconds; DATE yy/mm/dd;
#        TIME hh:mm:ss; ARY the array (beam) name; FREQ the rest frequency in GHz; then the
#        channel values. Spectra are numbered 1, 2, ... in file order (over several files, when
#        several are given, in the order given).
#   nmm  a map, text: # header lines, then rows of numbers.
#   nqm  raw data, binary: a 23040-byte header holding text lines KEY = value (newline-separated,
#        the rest of the header spaces or NULs), then records of 10240 bytes. Its flag file
#        NAME.CLASS.SEQ.nqf holds (size - 23040) / 10240 bytes, one a record: 0 good, 1 flagged.
here=$(dirname "$0")
. "$here/lib.sh"
set -f
dir=$2 work=$3 mode=$4
[ $# -ge 4 ] || { echo "util.sh: too few arguments"; exit 1; }
shift 4

# the file of the arguments NAME CLASS SEQ TYPE
f=$(inputs "$1" "$2" "$3" "$4")
flag=${f%.nqm}.nqf
base=${f##*/}

# target NEW: sets t (and tflag) from NEW = NEWNAME.NEWCLASS[.NEWSEQ]; false when NEW is no such name
target() {
  case $1 in *.*.*.*|*/*|.*|*..*|*.) return 1 ;; *.*) ;; *) return 1 ;; esac
  tn=${1%%.*}; r=${1#*.}; tc=${r%%.*}; ts=$3
  case $r in *.*) ts=${r#*.} ;; esac
  case $ts in ''|*[!0-9]*) return 1 ;; esac
  [ ${#tn} -le 8 ] && [ ${#tc} -le 12 ] || return 1
  t=${dir%/}/$tn.$tc.$(num "$ts").$2
  tflag=${t%.nqm}.nqf
}

case $work in
DELFIL)
  if [ -f "$f" ] && rm -f "$f"; then
    echo "DELFIL: $base deleted"
    [ "$4" = nqm ] && [ -f "$flag" ] && rm -f "$flag" && echo "DELFIL: ${flag##*/} deleted"
  else
    echo "DELFIL: $base not found"
  fi ;;
RENFIL|DUPFIL)
  if [ "$work" = RENFIL ]; then op=mv done=renamed; else op=cp done=copied; fi
  if [ ! -f "$f" ]; then
    echo "$work: $base not found"
  elif ! target "$5" "$4" "$3"; then
    echo "$work: $5 is not a new name NAME.CLASS or NAME.CLASS.SEQ"
  elif [ -e "$t" ] || { [ "$4" = nqm ] && [ -e "$tflag" ]; }; then
    echo "$work: ${t##*/} exists already"
  elif $op "$f" "$t"; then
    echo "$work: $base $done to ${t##*/}"
    if [ "$4" = nqm ] && [ -f "$flag" ]; then
      $op "$flag" "$tflag" && echo "$work: ${flag##*/} $done to ${tflag##*/}"
    fi
  else
    echo "$work: $base could not be $done"
  fi ;;
HEDFIL)
  if [ ! -f "$f" ]; then
    echo "HEDFIL: $base not found"
  else
    case $4 in
      nqm) head -c 23040 "$f" | tr -d '\000' | sed 's/ *$//' ;;
      nsm|nmm) sed -n 's/^# \{0,1\}//p' "$f" ;;
      *) echo "HEDFIL: $base has no header" ;;
    esac | sed '/^$/d; s/^ \{0,1\}HEDFI/  &/'
  fi ;;
SPLST)
  if [ ! -f "$f" ]; then
    echo "SPLST: $base not found"
  else
    case $5 in
      1|2|3|4) awk -v t="$5" "$SEXA"'
        BEGIN {
          if (t == 1) print "   No Object   RA           DEC               dRA     dDEC Date     Time     Ary"
          if (t == 2) print "   No Object        dRA     dDEC         Freq        rms Date     Ary"
          if (t == 3) print "   No Object          GL        GB      dGL      dGB Date     Time     Ary"
          if (t == 4) print "   No Object        dGL      dGB         Freq        rms Date     Ary"
        }
        /^#/ || NF == 0 { next }
        {
          k++; s = 0
          for (i = 14; i <= NF; i++) s += $i * $i
          rms = NF > 13 ? sqrt(s / (NF - 13)) : 0
          if (t == 1) printf "%5d %-8s %-12s %-12s %8.1f %8.1f %-8s %-8s %s\n", k, $1, sexa($2, "h", 1), sexa($3, "d", 1), $4, $5, $10, $11, $12
          if (t == 2) printf "%5d %-8s %8.1f %8.1f %12s %10.4f %-8s %s\n", k, $1, $4, $5, $13, rms, $10, $12
          if (t == 3) printf "%5d %-8s %9.4f %9.4f %8.1f %8.1f %-8s %-8s %s\n", k, $1, $6, $7, $8, $9, $10, $11, $12
          if (t == 4) printf "%5d %-8s %8.1f %8.1f %12s %10.4f %-8s %s\n", k, $1, $8, $9, $13, rms, $10, $12
        }' "$f" ;;
      *) echo "SPLST: list type $5 is not 1, 2, 3 or 4" ;;
    esac
  fi ;;
SPALL)
  [ "$2" = X ] && set -- "$1" '*' "$3"
  files=$(inputs "$1" "$2" "" nsm "$3")
  IFS=$nl
  for g in $files; do
    [ -f "$g" ] || { echo "SPALL: $g not found"; exit 0; }
  done
  [ -n "$files" ] || { echo "SPALL: no input file"; exit 0; }
  awk '!/^#/ && NF { k++ } END { if (k) print "1-" k; else print "SPALL: no spectra" }' $files ;;
ATTFIL)
  if [ "$mode" = 1 ]; then
    if [ -f "$f" ] && [ -r "$f" ]; then
      echo "$(cd "$(dirname "$f")" && pwd -P)/$base"
    else
      echo "0 $base cannot be opened"
    fi
  else
    size=$(stat -c %s "$f" 2>/dev/null || echo 0)
    if [ "$size" -eq 0 ]; then echo "0,0"; exit 0; fi
    for recl in 10240 2560 512 "$size"; do
      [ $((size % recl)) -eq 0 ] && break
    done
    echo "$recl,$((size / recl))"
  fi ;;
*)
  echo "$work: unknown utility" ;;
esac
