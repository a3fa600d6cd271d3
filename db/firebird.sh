#!/bin/bash
# Firebird 3 (Debian) para o contabil: firebird.sh start | create ARQ.fdb | load ARQ.fdb ARQ.sql
set -euo pipefail
cd "$(dirname "$0")/.."
SENHA=masterkey
ARQSENHA=/etc/firebird/3.0/SYSDBA.password

porta_ok() { (exec 3<>/dev/tcp/127.0.0.1/3050) 2>/dev/null; }
senha_ok() { fbsvcmgr localhost:service_mgr -user SYSDBA -password "$1" -info_server_version >/dev/null 2>&1; }
isql() { isql-fb -q -b -ch UTF8 -user SYSDBA -password "$SENHA" "$@"; }

iniciar() {
  if ! command -v isql-fb >/dev/null; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get update -qq
    apt-get install -y -qq firebird3.0-server firebird3.0-utils
  fi
  if ! porta_ok; then
    # como o firebird3.0.service: User=firebird, RuntimeDirectory=firebird3.0, fbguard -daemon -forever
    install -d -o firebird -g firebird -m 0770 /run/firebird3.0
    runuser -u firebird -- /usr/sbin/fbguard -daemon -forever
    for _ in $(seq 30); do porta_ok && break; sleep 1; done
    porta_ok || { echo "Firebird nao respondeu em 127.0.0.1:3050" >&2; exit 1; }
  fi
  if ! senha_ok "$SENHA"; then
    ANTIGA=$(. "$ARQSENHA"; echo "$ISC_PASSWORD")
    fbsvcmgr localhost:service_mgr -user SYSDBA -password "$ANTIGA" \
      -action_modify_user -sec_username SYSDBA -sec_password "$SENHA"
    sed -i "s/^ISC_PASSWORD=.*/ISC_PASSWORD=\"$SENHA\"/" "$ARQSENHA"
    senha_ok "$SENHA" || { echo "Falha ao definir a senha do SYSDBA" >&2; exit 1; }
  fi
}

case "${1:-}" in
  start)
    iniciar ;;
  create)
    [ $# -eq 2 ] || { echo "uso: $0 create ARQ.fdb" >&2; exit 2; }
    iniciar
    DB=$(realpath -m "$2")
    [ -d "$(dirname "$DB")" ] || install -d -o firebird -g firebird "$(dirname "$DB")"
    rm -f "$DB"
    echo "create database 'localhost:$DB' page_size 8192 default character set UTF8;" | isql
    isql -i src/main/resources/db/schema.sql "localhost:$DB"
    echo "Banco criado: $DB" ;;
  load)
    [ $# -eq 3 ] || { echo "uso: $0 load ARQ.fdb ARQ.sql" >&2; exit 2; }
    iniciar
    isql -i "$3" "localhost:$(realpath -m "$2")" ;;
  *)
    echo "uso: $0 start | create ARQ.fdb | load ARQ.fdb ARQ.sql" >&2; exit 2 ;;
esac
