#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# nsls.sh ACCOUNT DIR: lists the data files of DIR (nsm, nmm, nqm; see util.sh), a line each, as
# NsTaskSv.getFlist reads it:
#   MODE LINKS USER GROUP SIZE yy/mm/dd hh:mm FILENAME NAME(8) CLASS(12) SEQ(2) TYPE
# e.g. "-rw-r--r-- 1 me me 1362 26/01/01 10:00 ORION.SP.1.nsm ORION    SP           01 nsm".
# Files whose name does not fit those columns (SEQ over 99 included) are left out.
[ -d "$2" ] || exit 0
find "$2" -maxdepth 1 -type f -name '*.*.*.*' \
  -printf '%M %n %u %g %s %Ty/%Tm/%Td %TH:%TM %f\n' | sort -k 8 |
  awk '{
    if (split($8, p, ".") != 4 || p[1] == "" || length(p[1]) > 8 || length(p[2]) > 12) next
    if (p[3] !~ /^[0-9]+$/ || p[3] + 0 > 99 || p[4] !~ /^(nsm|nmm|nqm)$/) next
    printf "%s %-8s %-12s %02d %s\n", $0, p[1], p[2], p[3], p[4]
  }'
