#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# copydata.sh IN OUT: copies IN to OUT: a file to a file or into a directory, a directory's data
# files (NAME.CLASS.SEQ.TYPE, TYPE nsm, nmm, nqm or nqf; see util.sh) into the directory OUT.
# Prints a line for each file copied (or not copied).
in=$1 out=$2
if [ -z "$in" ] || [ -z "$out" ]; then echo "copydata: IN and OUT are needed"; exit 1; fi

# copy FILE TO: copies one file and says so
copy() {
  if cp "$1" "$2" 2>/dev/null; then echo "$1 copied to $2"; else echo "$1 could not be copied to $2"; fi
}

if [ -d "$in" ]; then
  [ -d "$out" ] || { echo "$out is not a directory"; exit 1; }
  for f in "${in%/}"/*.*.*.nsm "${in%/}"/*.*.*.nmm "${in%/}"/*.*.*.nqm "${in%/}"/*.*.*.nqf; do
    [ -f "$f" ] && copy "$f" "${out%/}/${f##*/}"
  done
elif [ -f "$in" ]; then
  if [ -d "$out" ]; then copy "$in" "${out%/}/${in##*/}"; else copy "$in" "$out"; fi
else
  echo "$in not found"
fi
