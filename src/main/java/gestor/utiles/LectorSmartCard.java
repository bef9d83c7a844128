package gestor.utiles;

import gestor.DlgMensajeGenerico;
import gestor.Main;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.Provider;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.security.auth.x500.X500Principal;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;
import javax.smartcardio.TerminalFactory;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Lector de DNI electrónico por PC/SC (javax.smartcardio). Vigila el lector una vez por segundo y
 * avisa a la ventana registrada cuando se mete o se saca una tarjeta. El NIF y el nombre salen del
 * certificado de autenticación de la tarjeta.
 *
 * Con la propiedad de sistema "lector.simulado" usa el lector simulado de stubs/lectorsimulado en
 * lugar de los lectores del equipo. Sin PC/SC ni lector, simplemente no hay tarjeta.
 */
public final class LectorSmartCard {

    /** Datos de la persona leídos de la tarjeta. Vacíos si no se ha podido leer. */
    public static final class DatosDNIe {
        public String nif = "";
        public String nombre = "";
    }

    /** Propiedad de sistema que activa el lector simulado (fichero del certificado). */
    static final String PROPIEDAD_SIMULADO = "lector.simulado";
    static final String CLASE_SIMULADO = "lectorsimulado.ProveedorLectorSimulado";

    /**
     * Identificadores de fichero que se seleccionan, en orden, hasta llegar al certificado de
     * autenticación: el fichero maestro, su directorio y el fichero del certificado.
     */
    static final int[] RUTA_CERTIFICADO = {0x3F00, 0x6081, 0x7004};
    /** Bytes pedidos en cada READ BINARY. */
    static final int TROZO = 0xF0;
    /** Con READ BINARY de desplazamiento corto no se puede pasar de aquí. */
    static final int TAMANO_MAXIMO = 0x7FFF;

    private final TerminalFactory fabrica;
    private ISmartCardAvisable avisable;
    /** El aviso de retirar la tarjeta: mientras se ve, recibe los avisos antes que la ventana registrada. */
    private DlgMensajeGenerico avisoExtraer;
    /** Estado visto en la última vuelta del timer. */
    private boolean presente = false;
    /** Último error anotado en el log, para no repetirlo cada segundo. */
    private String ultimoError;

    public LectorSmartCard() {
        fabrica = crearFabrica();
        Timer vigilante = new Timer(1000, e -> vigilar());
        vigilante.start();
    }

    private TerminalFactory crearFabrica() {
        try {
            if (System.getProperty(PROPIEDAD_SIMULADO) != null) {
                Provider p = (Provider) Class.forName(CLASE_SIMULADO).getDeclaredConstructor().newInstance();
                return TerminalFactory.getInstance("Simulado", null, p);
            }
            return TerminalFactory.getDefault();
        } catch (Exception | LinkageError e) {
            Main.log.log(Level.WARNING, "Lector de tarjetas no disponible", e);
            return null;
        }
    }

    public void registrarVentanaAvisable(ISmartCardAvisable ventana) {
        avisable = ventana;
    }

    public boolean hayTarjetaPresente() {
        return terminalConTarjeta() != null;
    }

    /** Primer lector con tarjeta, o null si no hay ninguno (o no hay PC/SC). */
    private CardTerminal terminalConTarjeta() {
        if (fabrica == null) {
            return null;
        }
        try {
            List<CardTerminal> lista = fabrica.terminals().list(CardTerminals.State.CARD_PRESENT);
            ultimoError = null;
            return lista.isEmpty() ? null : lista.get(0);
        } catch (Exception e) {
            anotarError("No se pueden consultar los lectores de tarjetas: " + e);
            return null;
        }
    }

    private void anotarError(String msg) {
        if (!msg.equals(ultimoError)) {
            ultimoError = msg;
            Main.log.warning(msg);
        }
    }

    /** Lee NIF y nombre del certificado de autenticación de la tarjeta. Nunca devuelve null. */
    public DatosDNIe leerDNIe() {
        DatosDNIe datos = new DatosDNIe();
        CardTerminal terminal = terminalConTarjeta();
        if (terminal == null) {
            return datos;
        }
        Card tarjeta = null;
        try {
            tarjeta = terminal.connect("*");
            byte[] der = leerCertificado(tarjeta.getBasicChannel());
            X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(der));
            rellenar(datos, cert.getSubjectX500Principal());
        } catch (Exception e) {
            anotarError("No se puede leer la tarjeta: " + e);
        } finally {
            if (tarjeta != null) {
                try {
                    tarjeta.disconnect(false);
                } catch (Exception e) {
                }
            }
        }
        return datos;
    }

    /** SELECT de cada fichero de la ruta y READ BINARY por trozos hasta el final del fichero. */
    private static byte[] leerCertificado(CardChannel canal) throws Exception {
        for (int id : RUTA_CERTIFICADO) {
            ResponseAPDU r = canal.transmit(new CommandAPDU(0x00, 0xA4, 0x00, 0x00,
                    new byte[] {(byte) (id >> 8), (byte) id}));
            if (r.getSW() != 0x9000 && r.getSW1() != 0x61) {
                throw new Exception(String.format("SELECT %04X: %04X", id, r.getSW()));
            }
        }
        ByteArrayOutputStream contenido = new ByteArrayOutputStream();
        while (contenido.size() < TAMANO_MAXIMO) {
            int desp = contenido.size();
            ResponseAPDU r = canal.transmit(new CommandAPDU(0x00, 0xB0, desp >> 8, desp & 0xFF, TROZO));
            byte[] trozo = r.getData();
            contenido.write(trozo, 0, trozo.length);
            // 6282: fin del fichero antes de lo pedido; 6B00: desplazamiento fuera del fichero.
            if (r.getSW() != 0x9000 || trozo.length == 0) {
                break;
            }
        }
        return contenido.toByteArray();
    }

    /** NIF del SERIALNUMBER (sin prefijo como "IDCES-"); nombre "APELLIDOS, NOMBRE". */
    static void rellenar(DatosDNIe datos, X500Principal sujeto) throws Exception {
        Map<String, String> oids = new HashMap<>();
        oids.put("2.5.4.5", "SERIALNUMBER");
        oids.put("2.5.4.4", "SURNAME");
        oids.put("2.5.4.42", "GIVENNAME");
        Map<String, String> campos = new HashMap<>();
        for (Rdn rdn : new LdapName(sujeto.getName(X500Principal.RFC2253, oids)).getRdns()) {
            campos.put(rdn.getType().toUpperCase(), String.valueOf(rdn.getValue()).trim());
        }
        String nif = campos.getOrDefault("SERIALNUMBER", "");
        datos.nif = nif.substring(nif.lastIndexOf('-') + 1).toUpperCase();
        String apellidos = campos.get("SURNAME");
        String nombre = campos.get("GIVENNAME");
        if (apellidos != null && nombre != null) {
            datos.nombre = apellidos + ", " + nombre;
        } else {
            // Sin esos campos, el CN sin el añadido final "(AUTENTICACIÓN)".
            datos.nombre = campos.getOrDefault("CN", "").replaceAll("\\s*\\(.*\\)$", "");
        }
    }

    /** Cada segundo: si la tarjeta ha entrado o salido, avisa a la ventana registrada. */
    private void vigilar() {
        boolean ahora = hayTarjetaPresente();
        if (ahora == presente) {
            return;
        }
        presente = ahora;
        DatosDNIe datos = ahora ? leerDNIe() : null;
        if (ahora && datos.nif.isEmpty()) {
            return;
        }
        // Aviso aparte, para que el timer siga vigilando mientras la ventana abre diálogos modales.
        SwingUtilities.invokeLater(() -> {
            ISmartCardAvisable v = avisoExtraer != null && avisoExtraer.isShowing() ? avisoExtraer : avisable;
            if (v == null || (v instanceof Window && !((Window) v).isShowing())) {
                return;
            }
            if (datos != null) {
                v.avisoSmartCardInsertada(datos.nif, datos.nombre);
            } else {
                v.avisoSmartCardExtraida();
            }
        });
    }

    /**
     * Con tarjeta en el lector, pide que se retire con un mensaje modal que se cierra al sacarla
     * (o al pasar su tiempo). Sin tarjeta vuelve en el acto.
     */
    public void mostrarDialogoExtraerTarjeta(JFrame padre) {
        if (!hayTarjetaPresente()) {
            return;
        }
        // Así el aviso se cierra al sacarla aunque la vigilancia aún no la hubiera visto entrar.
        presente = true;
        DlgMensajeGenerico dlg = new DlgMensajeGenerico(padre);
        dlg.setLinea1(Global.trad.valor("ExtraigaTarjeta"));
        avisoExtraer = dlg;
        try {
            dlg.setVisible(true);
        } finally {
            avisoExtraer = null;
            dlg.dispose();
        }
    }
}
