#!/bin/bash
# Cola de impresión "PDF" (CUPS + cups-pdf) para imprimir tiques sin impresora real.
# Como root, sin systemd. Se puede repetir: instala lo que falte, arranca cupsd si no corre,
# crea la cola si no existe y espera (con límite) a que responda.
# Los PDF quedan en ~/PDF del usuario que imprime (/root/PDF para root), con nombre
# <título del trabajo>-job_<n>.pdf; ver "Out" en /etc/cups/cups-pdf.conf.
# Uso: bash .ci/cups.sh        (sale con 1 si la cola no responde a tiempo)
set -u
cola=PDF
ppd=lsb/usr/cups-pdf/CUPS-PDF_opt.ppd

# cups-bsd trae /usr/bin/lpr, con el que Java manda los trabajos; poppler-utils trae pdftoppm.
paquetes="cups cups-bsd printer-driver-cups-pdf poppler-utils"
faltan=""
for p in $paquetes; do
    dpkg -s "$p" 2>/dev/null | grep -q '^Status: install ok installed' || faltan="$faltan $p"
done
if [ -n "$faltan" ]; then
    echo "cups.sh: instalando$faltan"
    apt-get update -qq >/dev/null
    DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends $faltan >/dev/null || exit 1
fi

if ! lpstat -r 2>/dev/null | grep -q 'is running'; then
    mkdir -p /run/cups
    cupsd || exit 1
fi
for i in $(seq 1 30); do
    lpstat -r 2>/dev/null | grep -q 'is running' && break
    sleep 1
done

if ! lpstat -p "$cola" >/dev/null 2>&1; then
    # abort-job: un trabajo que falla (p.ej. bytes en crudo) no para la cola.
    lpadmin -p "$cola" -E -v cups-pdf:/ -m "$ppd" -o printer-error-policy=abort-job 2>&1 \
        | grep -v 'drivers are deprecated'
fi
cupsenable "$cola" 2>/dev/null
cupsaccept "$cola" 2>/dev/null

for i in $(seq 1 30); do
    if lpstat -p "$cola" >/dev/null 2>&1; then
        echo "cups.sh: cola $cola lista; PDF en ~/PDF del usuario que imprime ($HOME/PDF)"
        exit 0
    fi
    sleep 1
done
echo "cups.sh: la cola $cola no responde" >&2
exit 1
