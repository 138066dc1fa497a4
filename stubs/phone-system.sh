#!/bin/sh
# Stand-in for a rooted phone's /system partition. Runs the given command in a private mount
# namespace in which /system is a small tmpfs, read-only as on a phone, holding
# etc/permissions/platform.xml copied from the sample beside this script. Outside it, nothing is
# changed but the empty mount point /system. Needs root.
set -e
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p /system
exec unshare -m --propagation private sh -ec '
  mount -t tmpfs -o size=1m tmpfs /system
  mkdir -p /system/etc/permissions
  cp "$0/platform.xml" /system/etc/permissions/platform.xml
  chmod 644 /system/etc/permissions/platform.xml
  mount -o ro,remount /system
  exec "$@"' "$here" "$@"
