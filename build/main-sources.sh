#!/usr/bin/env bash
# Copies src/main/java to $1, less the files listed in build/excluded-sources.txt: the first
# commit's files that do not compile yet. The list only shrinks; it is empty when every gap is closed.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
rm -rf "$out"; mkdir -p "$out"
cp -a "$root/src/main/java/." "$out/"
list=$root/build/excluded-sources.txt
[ -f "$list" ] || exit 0
{ grep -v -e "^#" -e "^$" "$list" || true; } | while read -r f; do rm -f "$out/$f"; done
