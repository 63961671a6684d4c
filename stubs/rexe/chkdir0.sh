#!/bin/sh
# Part of the stand-in for the reduction server, which cannot be had on these machines.
# chkdir0.sh ACCOUNT DIR: says whether the data directory DIR is there: 00DIR when it is a
# directory, -1DIR when not.
d=$2
if [ -d "$d" ]; then echo "00$d"; else echo "-1$d"; fi
