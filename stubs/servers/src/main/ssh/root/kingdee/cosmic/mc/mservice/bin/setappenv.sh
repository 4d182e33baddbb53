#!/bin/sh
# Environment of the MC service (stand-in data): config names with '.' written as '_'.
export appName=mc
export clusterName=cosmic
export configUrl=192.168.56.10:2181
export domain_contextUrl=http://192.168.56.10:8090/mc
export mc_devsync_enabled=false
export JAVA_OPTS="-Xms512m -Xmx1024m -Dfile.encoding=UTF-8"
