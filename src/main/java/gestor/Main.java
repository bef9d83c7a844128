/*
 * Runs a self-service ticket kiosk. The constructor shows a splash image, loads configuration and
 * translations, and may create a screensaver timer. main then either hands the frame to a loader
 * as its ILanzable or calls comenzarAplicacion directly, which opens the tables and the server
 * connection. Server messages arrive through the public methods below. They reload candidates,
 * slots and queues. The queue list's "FIN_REGISTROS" marker calls comienzoOperaciones, which sets
 * up the printer and opens the touch panel only the first time. Ticket requests leave through
 * mandarPeticion. A new candidate whose first field is this gestor's number is printed here.
 * Shared objects such as the panel, the translator and this frame are reached through Global's
 * static fields.
 */
package gestor;

import gestor.datos.LogGenerico;
import gestor.datos.RegistroCandidatos;
import gestor.datos.RegistroCola;
import gestor.datos.TablaCandidatos;
import gestor.datos.TablaColas;
import gestor.datos.TablaHuecos;
import gestor.utiles.Fecha;
import gestor.utiles.Global;
import gestor.utiles.ImpresorTicket;
import gestor.utiles.LectorSmartCard;
import gestor.utiles.Parametros;
import gestor.utiles.PrinterStatus;
import gestor.utiles.SalvaPantalla;
import gestor.utiles.TraductorPrincipal;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.image.MemoryImageSource;
import java.awt.print.PrinterJob;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Ventana principal. Se encarga de recibir los mensajes del servidor y de 
 * administrar las diferentes ventanas.
 */
public final class Main extends JFrame implements cargador.ILanzable {

    /**
     * Número de este gestor.
     */
    public int numeroGestor;
    /**
     * Código del turno de cita.
     */
    String turno;
    /**
     * Objeto que maneja todas las comunicaciones.
     */

    public Comunicaciones comunicaciones;
    /**
     * Tabla de las colas existentes.
     */
    TablaColas colas;
    /**
     * Tabla con la lista de los candidatos.
     */
    TablaCandidatos candidatos;

    /**
     * Slot table. It is emptied when candidates are reloaded, and again when a slot record arrives
     * after a previous slot load has finished.
     */
    TablaHuecos huecos;

    LinkedList mensajesPendientes = new LinkedList();
    /**
     * Cursor invisible para ocultar el cursor del ratón.
     */
    public java.awt.Cursor cursorTransparente;
    /**
     * Logger para almacenar todos los eventos de la aplicación.
     */
    public static final Logger log = Logger.getLogger("Logger");
    Date fechaHoy;
    /**
     * Objeto que maneja el envio de informacion a la impresora de tickets.
     */
    public ImpresorTicket impresorTicket;
    /**
     * Objeto que contiene los datos de la configuración.
     */
    public Configuracion conf;
    /**
     * Objeto que procesa los parametros entrados por línea de comandos.
     */
    Parametros args;
    /**
     * Indica que la aplicación va a terminar.
     */
    boolean cerrado = false;

    java.applet.AudioClip clip;
    boolean enAsesores = false;

    /**
     * Created lazily by crearSalvaPantalla the first time the screensaver timer fires.
     */
    SalvaPantalla salvaPantalla;

    /**
     * Stays null when conf.tiempoSalvaPantalla is zero or less, so the activate, deactivate and
     * reset methods below all check for null first.
     */
    private javax.swing.Timer timerSalvaPantalla = null;
    /**
     * Handle of the keyboard blocker process. It is set only when conf.bloquearTeclado is on and
     * the exec succeeded, and eliminaBloqueoTeclado destroys it on close.
     */
    Process procesoBloqueaTeclado = null;

    /**
     * Set from field 5 of the connection-accepted message.
     */
    public boolean gestionHuecos;

    /**
     * Created on the first printed ticket and never replaced, so every ticket of one run is
     * written to the file named after the day of that first ticket.
     */
    LogGenerico logImpresora = null;

    /**
     * Counter used by resetMemoria; it goes back to 0 each time garbage collection is forced.
     */
    public int llamadasResetMemoria = 0;

    public Main() {
        // Global.mainForm and Global.trad are assigned before anything else, so later steps in
        // this constructor can already reach them through Global.
        Global.mainForm = this;
        Global.trad = new TraductorPrincipal();

        Global.gestorIdiomas = new GestorIdiomas();
        // Logging is set up before the configuration is read, so a failure to create Gestor.log
        // ends the program with -1 before anything else starts.
        preparaLogging();
        initComponents();
        cargarLogo();
        // If the configuration cannot be loaded, a plain dialog is shown and the process exits
        // with -1, so no later step ever sees a null conf.
        if (!cargarConfiguracion()) {
            JOptionPane.showMessageDialog(null, "Error al cargar el fichero de configuración");
            System.exit(-1);
        }

        creaCursorOculto();
        Global.gestorIdiomas.cargarTraducciones();
        // These three configuration texts are overwritten with translated values, which requires
        // cargarTraducciones to have run on the line above.
        conf.textoSalaEspera = Global.trad.valor("Sala de espera");
        conf.textoAgenciaTributaria = Global.trad.valor("titulo");
        conf.textoCortoAgenciaTributaria = Global.trad.valor("tituloCorto");
        if (conf.tiempoSalvaPantalla > 0) {

            // The Swing timer's delay is in milliseconds and it is only created here, not started;
            // activarSalvaPantalla starts it once the touch panel is shown.
            timerSalvaPantalla = new javax.swing.Timer(conf.tiempoSalvaPantalla,
                    (ActionEvent e) -> mostrarSalvaPantalla());
        }
        
        lectorSC = new LectorSmartCard();

    }
    
    /**
     * Uses the splash image on disk when it exists, otherwise the one bundled as a class-path
     * resource. The label and the undecorated frame are then sized to the image so nothing else
     * shows around it.
     */
    void cargarLogo(){
        
        //TRABAJAMOS PRIMERO LA IMAGEN DEL ATENEO
        File logo = new File( "imagenes/SplashAteneo.jpg" );
        ImageIcon icono;
        if(logo.exists()){
            //imagen cargada del propio ordenador
            icono = new ImageIcon( logo.getAbsolutePath() );
        }else{
            //imagen cargada desde jar
            icono = new ImageIcon (getClass().getResource("/recursos/Splash_renta.jpg"));
        }
        //redimensionamos ventana
        jLabel1.setSize(icono.getIconWidth(), icono.getIconHeight() );
        this.setSize( icono.getIconWidth(), icono.getIconHeight() );
        //anyaadimos la imagen a la ventana
        jLabel1.setIcon(icono);
        //pintamos la ventana
        repaint();
    }

    /**
     * Any exception while building or loading the configuration is reported only as false; the
     * constructor then exits.
     */
    boolean cargarConfiguracion() {
        try {
            //Cargamos lso datos de la configuración
            conf = Configuracion.instanciaUnica();
            conf.cargar();
            return true;
        } catch (Exception exc) {
            return false;
        }
    }

    /**
     * Records go to Gestor.log in the working directory at level FINEST, so every level including
     * CONFIG reaches the file. If the handler cannot be created, a message box is shown and the
     * process exits with -1. Afterwards old printer logs are pruned through
     * Global.borrarLogsAntiguos.
     */
    void preparaLogging() {
        try {
            Handler fh = new FileHandler("Gestor.log");
            fh.setFormatter(new SimpleFormatter());
            log.addHandler(fh);
            log.setLevel(Level.FINEST);
        } catch (Exception exc) {
            MsgBox("No se ha podido iniciar el proceso de LOG");
            System.exit(-1);
        }
        Global.borrarLogsAntiguos("logs", "logImpresora", 10);
    }
    
    /**
     * Writes the message and the full stack trace as a single CONFIG record. The trace is
     * collected through a StringWriter so it lands in the log file instead of on standard error.
     */
    public static void logException(String s, Exception ex){
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);            
        ex.printStackTrace(pw);
        log.log(Level.CONFIG, "{0}\r\n{1}", new Object[]{s, sw.toString()});
    }

    /**
     * A launch failure is only logged, and procesoBloqueaTeclado then stays null.
     */
    void ejecutarBloqueoTeclado() { /*Lanza el bloqueador de teclado si está configurado*/

        try {
            if (conf.bloquearTeclado) {
                procesoBloqueaTeclado = Runtime.getRuntime().exec("bloqueateclado.exe");
            }
        } catch (IOException e) {
            logException("No se ha podido lanzar el bloqueador de teclado", e);
        }

    }

    /**
     * Writes the shutdown script with generarFicheroApagado and runs it. Any failure is only
     * printed.
     */
    public void apagarMaquina() {
        File file = generarFicheroApagado();
        try {
            Runtime.getRuntime().exec(file.getAbsolutePath());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Puts apagar.cmd in the fixed directory if that directory exists, otherwise in the working
     * directory. The script holds a single line, chosen by Global.versionSO(): above 5 it is a
     * plain shutdown, otherwise psshutdown from the working directory with a cancel prompt. The
     * file is returned even if writing it failed.
     */
    File generarFicheroApagado() {
        String path = System.getProperty("user.dir");
        File dir = new File("c:\\AEAT");
        File file;
        if (dir.exists()) {
            file = new File(dir, "apagar.cmd");
        } else {
            file = new File(path, "apagar.cmd");
        }
        file.delete();
        try {
            PrintStream salida = new PrintStream(new FileOutputStream(file, false));
            String linea = "";
            if (Global.versionSO() > 5) {
                linea = "shutdown.exe /s";
            } else {
                linea = "\"" + path + "\\psshutdown.exe\" -k -c -t 30 -m \"PULSE EL BOTON Cancel PARA ABORTAR EL APAGADO DEL EQUIPO\"";
            }
            salida.println(linea);
            salida.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return file;
    }

    void eliminaBloqueoTeclado() {
        if (procesoBloqueaTeclado != null) {
            procesoBloqueaTeclado.destroy();
        }
    }

    /**
     * The three tables are fetched before the connection opens, because the message handlers below
     * use colas, candidatos and huecos directly.
     */
    void inicia() {
        ejecutarBloqueoTeclado();

        //Crea las tablas colas y candidatos
        colas = TablaColas.getTablaColas();
        candidatos = TablaCandidatos.getTablaCandidatos();
        huecos = TablaHuecos.getTablaHuecos();

        //Inicia el objeto que maneja las comunicaciones
        preparaComunicaciones();

    }

    /**
     * If the connection cannot be opened, the program exits with status 0 without showing
     * anything.
     */
    void preparaComunicaciones() {
        comunicaciones = new Comunicaciones();
        if (!comunicaciones.abrir()) {
            System.exit(0);
        }
    }

    /**
     * The configured printer name is trimmed and compared case-insensitively against the installed
     * print services. A name that is not found is cleared. When a match is found, conf.impresora
     * keeps its original text.
     */
    void preparaImpresora() {

        String nombre = conf.impresora.trim().toLowerCase();
        if (!nombre.equals("")) {
            PrintService pservices[] = PrintServiceLookup.lookupPrintServices(null, null);
            boolean encontrado = false;
            for (PrintService pservice : pservices) {
                if (pservice.getName().toLowerCase().equals(nombre)) {
                    encontrado = true;
                    break;
                }
            }
            if (!encontrado) {
                nombre = "";
            }
        }
        // Keeps showing the print dialog until a service name is obtained. The chosen name is
        // stored and the configuration saved, and any exception just repeats the loop, so this can
        // block until a printer is picked.
        while (nombre.equals("")) {
            try {
                PrinterJob pj = PrinterJob.getPrinterJob();
                pj.printDialog();
                nombre = pj.getPrintService().getName();
                conf.impresora = nombre;
                pj.cancel();
                conf.guardar();

            } catch (Exception e) {
            }
        }

        // The cut command is enabled only when cut codes were configured; a null
        // codigosCorteTicket leaves the printer's default.
        impresorTicket = new ImpresorTicket(conf.impresora);
        impresorTicket.setNombrePlataforma(conf.centro);
        if (conf.codigosCorteTicket != null) {
            impresorTicket.setImprimirCorte(true);
        }
    }

    /**
     * Extracts both native libraries from the jar into the working directory and loads
     * PrinterStatus. UnsatisfiedLinkError is an Error, not an Exception, so it is caught
     * explicitly. Global.comprobarImpresora ends true only when loading succeeded.
     */
    void activaMonitorImpresoraCUSTOM() {
        if (conf.esImpresoraCUSTOM) {
            try {
                //Cargamos la DLL
                extraerRecursoDelJar("PrinterStatus.dll");
                extraerRecursoDelJar("cesmlm.dll");

                System.loadLibrary("PrinterStatus");

                //Si no hay error todo bien
                Global.comprobarImpresora = true;
            } catch (Exception | UnsatisfiedLinkError exc) {
                Global.comprobarImpresora = false;
            }
        }
    }

    /**
     * Fields by position: 0 gestor number, 2 and 3 minutes turned into milliseconds (5 gives
     * 300000), 4 shift code, 5 slot management flag, 6 time, 7 date, 8 optional flag. Field 1 is
     * not read. Fields 6 to 8 each sit in their own try, so a short message still keeps the
     * earlier values. A bad number stops parsing at that field, and anything assigned before it
     * stays changed.
     */
    public void conexionAceptada(String msj) {
        try {
            String[] params = Global.split(msj, '|');
            numeroGestor = Integer.parseInt(params[0]);
            conf.margenRetraso = Integer.parseInt(params[2]) * 60000;
            conf.margenPenalizacion = Integer.parseInt(params[3]) * 60000;
            turno = params[4];
            this.gestionHuecos = Global.stob(params[5]);
            try {
                String horaActual = params[6];
                // Solo se admiten dígitos y separadores para no ejecutar órdenes ajenas
                if (horaActual.matches("[0-9:.,]+")) {
                    // For example "10:30:00" passes the pattern, while any text with spaces or
                    // letters is not run at all.
                    Runtime.getRuntime().exec("cmd /C time " + horaActual);
                }
            } catch (Exception e) {
            }
            try {
                String fechaActual = params[7];
                if (fechaActual.matches("[0-9/.-]+")) {
                    // The date is passed on only when it contains nothing but digits, slashes,
                    // dots and hyphens.
                    Runtime.getRuntime().exec("cmd /C date " + fechaActual);
                }
            } catch (Exception e) {
            }
            try {
                // Only the exact value "0" disables permitirNoIden. Any other value, or a missing
                // field, leaves it unchanged.
                if (params[8].equalsIgnoreCase("0")) {
                    this.conf.permitirNoIden = false;
                }
            } catch (Exception e) {
            }
        } catch (NumberFormatException exc) {
            log.log(Level.SEVERE, "Error en los parametros del mensaje CONEXION ACEPTADA: {0}", msj);
        } catch (Exception exc) {
            log.log(Level.SEVERE, "Error al arrancar la ventana principal: {0}", exc.getMessage());
        }
    }

    /**
     * Called before a fresh candidate list arrives through nuevoRegistroCandidatos.
     */
    public void iniciarCargaCandidatos() {
        candidatos.vaciar();
        // The slots come again with the candidates, so the old ones go too.
        huecos.vaciar();
    }

    /**
     * Nuevo reg que se carga en candidatos desde el Servidor.
     * @param reg
     */
    public void nuevoRegistroCandidatos(String reg) {
        this.candidatos.nuevoRegistro(reg);
    }

    public void nuevoRegistroHuecos(String reg) {
        // "FIN_REGISTROS" ends a slot load. A record arriving while the table is still marked
        // cargada from a previous load clears it first, so each new stream replaces the old slots
        // instead of adding to them.
        if (!reg.equals("FIN_REGISTROS")) {
            if (this.huecos.cargada) {
                this.huecos.vaciar();
            }
            this.huecos.nuevoRegistro(reg);
        } else {
            this.huecos.finCarga();
        }
    }
    
    public void incorporarHuecos(String msj) {
        // Expects at least three '|' fields; fewer raises an index exception to the caller.
        String[] cs = Global.split(msj, '|');
        huecos.incorporarCitas(cs[0], cs[1], cs[2]);
    }

    //Nuevo candidato: imprime el ticket si lo ha pedido este gestor
    // y lo añade a la tabla de candidatos
    public void nuevoCandidato(String reg) {
        // The limit of 2 keeps the rest of the record intact, for example "3|12|..." gives "3" and
        // "12|...". The first part is the requesting gestor. Only that gestor prints the ticket,
        // but every gestor adds the candidate to its table.
        String[] partes = reg.split("\\|", 2);
        Registro r = new Registro(partes[1]);
        if (partes[0].equals(String.valueOf(this.numeroGestor))) {
            this.imprimirTicket(r);
        }
        this.candidatos.nuevoRegistro(partes[1]);
    }

    /**
     * Shows the no-show confirmation dialog and reads emitirTicket after setVisible returns. On
     * confirmation the local candidate is set to state "P", its calculated time becomes its
     * appointment time, and the change is sent to the server.
     */
    public void nuevoCandidatoNoPresente(String reg) {
        Registro r = new Registro(reg);
        DlgConfirmarNoPresente noPresente = new DlgConfirmarNoPresente(Global.panel);
        noPresente.completarRotulos(r);
        noPresente.setVisible(true);
        boolean respuesta = noPresente.emitirTicket;
        noPresente.dispose();
        noPresente = null;
        Global.mainForm.resetMemoria();
        if (respuesta) {
            RegistroCandidatos reg2 = candidatos.getRegistro(r.id);
            reg2.estado = "P";
            reg2.horaCalculada = reg2.horaCita;
            Global.mainForm.comunicaCambioEstado(reg2.id);
        }
    }

    /**
     * Recibe un mensaje del Sevidor con un cambio de estado de un candidato.
     * @param msj
     */
    public void cambiaEstadoCandidato(String msj) {
        this.candidatos.modificaRegistro(msj);
    }

    /**
     * Prepara todo para que comience el envio de colas desde el Servidor.
     */
    public void iniciarEnvioDeColas() {
        // Together with borrarNoActualizados on "FIN_REGISTROS", this drops queues that the server
        // no longer sends.
        colas.marcarTodosNoActualizados();
    }

    public void nuevoRegistroColas(String reg) {
        if (!reg.equals("FIN_REGISTROS")) {
            colas.nuevoRegistro(reg);
        } else {
            // End of the queue list: stale queues are removed, the rest are sorted and saved,
            // service info is completed and operations start. This runs on every queue reload.
            colas.borrarNoActualizados();
            colas.ordenar();
            colas.guardarFichero();
            conf.infoServicios.completar();
            this.comienzoOperaciones();
        }
    }

    /**
     * Expects queue code, "si" flag and text. Messages with fewer than three fields and unknown
     * queues are ignored, and any flag other than "si" marks the queue open.
     */
    public void cambiarEstadoCola(String msj) {
        String[] params = Global.split(msj, '|');
        if (params.length < 3) {
            return;
        }
        RegistroCola regCola = colas.buscar(params[0]);
        if (regCola != null) {
            regCola.cerrada = params[1].equals("si");
            regCola.textoCerrada = params[2];
        }
    }

    /**
     * Prepara la impresora y muestra la ventana del panel táctil.
     */
    void comienzoOperaciones() {
        // Asks the server for the candidate table, then prepares the printer, whose dialog loop
        // may block until a printer is chosen. The touch panel is created only while Global.panel
        // is null, so later queue reloads do not open a second panel.
        comunicaciones.enviar(Comunicaciones.ENVIAR_TABLA_CANDIDATOS, "xx");

        preparaImpresora();

        // The status monitor runs only when both conf.comprobarImpresora and
        // conf.esImpresoraCUSTOM are set.
        if (this.conf.comprobarImpresora) {
            activaMonitorImpresoraCUSTOM();
        }

        //Muestra el panel táctil
        if (Global.panel == null) {
            arrancaVentanaPrincipal();
            this.setVisible(false);
        }

    }

    /**
     * Copies an entry of AutoServicio.jar, read from the working directory, to a file of the same
     * name. Nothing happens if the entry is absent or the disk file's modification time equals the
     * entry's. After copying, the file's time is set to the entry's, so the next start skips the
     * copy.
     */
    void extraerRecursoDelJar(String nombre) {
        try (JarFile jar = new JarFile("AutoServicio.jar")) {
            JarEntry entrada = jar.getJarEntry(nombre);
            if (entrada == null) {
                return;
            }
            //Comprobamos si ya existe en disco
            File salida = new File(nombre);
            long fechaInterna = entrada.getTime();

            if (salida.exists()) {
                long fechaExterna = salida.lastModified();
                if (fechaInterna == fechaExterna) {
                    return;
                }
            }
            try (InputStream is = new BufferedInputStream(jar.getInputStream(entrada));
                    OutputStream os = new BufferedOutputStream(new FileOutputStream(salida))) {
                byte[] bufer = new byte[2048];
                while (true) {
                    int nBytes = is.read(bufer);
                    // read returns -1 at end of stream, which ends the copy.
                    if (nBytes <= 0) {
                        break;
                    }
                    os.write(bufer, 0, nBytes);
                }
            }
            salida.setLastModified(fechaInterna);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Returns true without checking when monitoring is off. Otherwise, a printer that is not ready
     * produces a three-line translated message and false, and mandarPeticion then sends nothing.
     */
    public boolean comprobarImpresora() {
        if (!Global.comprobarImpresora) {
            return true;
        }
        if (!PrinterStatus.comprobarImpresoraPreparada()) {
            DlgMensajeGenerico dlg = new DlgMensajeGenerico(Global.panel);
            dlg.setLinea1(Global.trad.valor("ErrImpresora1"));
            dlg.setLinea2(Global.trad.valor("ErrImpresora2"));
            dlg.setLinea3(Global.trad.valor("ErrImpresora3"));
            dlg.setVisible(true);
            return false;
        }
        return true;

    }

    public void comunicaCambioEstado(int id) {
        RegistroCandidatos reg = candidatos.getRegistro(id);
        // The last field is "_usoDNIe" when the panel used the DNIe and "sinDNIe" otherwise.
        comunicaciones.enviar(Comunicaciones.ENVIO_MODIFICACION_CANDIDATO, Integer.toString(numeroGestor), reg.toString(), Global.panel.haUsadoDNIe ? "_usoDNIe" : "sinDNIe");
    }

    public String getTurno() {
        return turno;
    }

    /**
     * Also tells the candidate table that the shift changed.
     */
    public void setTurno(String nuevoTurno) {
        this.turno = nuevoTurno;
        this.candidatos.cambiaTurno();
    }

    /**
     * Fills the ticket from the record and the queue. The queue name comes from the panel's
     * service description with HTML removed, or from the queue's own description. Prints, logs the
     * ticket, then shows the on-screen ticket until its dialog returns. Any exception is logged
     * with its trace, and the on-screen ticket is then skipped.
     */
    public void imprimirTicket(Registro reg) {
        try {
            impresorTicket.setHoraCalculada(reg.horaCalculada2);
            impresorTicket.setHoraEmision(reg.horaPresente);

            impresorTicket.setNumeroTicket(reg.numeroTicket);
            impresorTicket.setIdTicket("" + reg.id);
            impresorTicket.setNif(reg.nif);
            RegistroCola regCola = colas.buscar(reg.cola);
            if (regCola != null) {
                InfoServicio is = Global.panel.infoServicios.get(reg.cola);
                if (is != null) {
                    impresorTicket.setNombreCola(Global.limpiaHtml(is.getDescripcion()));
                } else {
                    impresorTicket.setNombreCola(regCola.descripcion);
                }
                impresorTicket.setTextoTicket(regCola.textoSalaEspera);
            } else {
                impresorTicket.setNombreCola("");
            }

            impresorTicket.print();
            guardarLogTicket(reg);
            //AQUI HEMOS COLOCADO EL CODIGO PARA SACAR EL TICKET VISUAL

            DlgTicketVisual ftv = new DlgTicketVisual(Global.panel);
            ftv.setTextoEtiqueta(reg.numeroTicket);

            if (regCola != null) {
                ftv.setTextoSala(regCola.textoSalaEspera);
            } else {
                ftv.setTextoSala("");
            }
            ftv.setVisible(true);
            ftv.dispose();
            Global.mainForm.resetMemoria();

        } catch (Exception exc) {
            Main.logException("Error en imprimir ticket", exc);
            exc.printStackTrace();
        }
    }

    public void guardarLogTicket(Registro r) {
        if (logImpresora == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            String cadenaFecha = sdf.format(new java.util.Date());
            // One printer log per day, named "logImpresora_" followed by the date as ddMMyyyy. An
            // existing file is appended to.
            String nombre = "logImpresora_" + cadenaFecha + ".log";
            logImpresora = new LogGenerico(nombre, "Impresora");
        }
        // Each line is nif;id;ticket number;queue;time of printing, all joined with semicolons.
        logImpresora.escribir(r.nif + ";" + r.id + ";" + r.numeroTicket + ";" + r.cola + ";" + Fecha.formatoHoraHMS(new java.util.Date()));
    }

    /**
     * Reads a '|'-separated candidate record and keeps only the fields needed for tickets and the
     * no-show dialog. A record that fails to parse leaves the remaining fields at null or 0.
     */
    public class Registro {

        public Timestamp horaPresente;
        public String numeroTicket;
        public String cola;
        public Timestamp horaCalculada2;
        public String nif;
        public String nombre;
        public int id;
        public Timestamp horaCita;
        
        
        public Registro(String reg) {
            try {
                leerRegistroCompleto(reg);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        
        /**
         * Returns Fecha.TimestampNulo for null or for text that Timestamp.valueOf rejects; valueOf
         * needs the yyyy-mm-dd hh:mm:ss[.f] form.
         */
        Timestamp nzt(String s){
            if( s == null ) return Fecha.TimestampNulo;
            try{
                return Timestamp.valueOf(s);
            }catch(Exception exc){
                return Fecha.TimestampNulo;
            }
        }

        public final void leerRegistroCompleto(String s) throws Exception {
            String[] cs = Global.split(s, '|');
            // At least 24 fields are required, although only positions 0 to 3, 7, 8, 11 and 12 are
            // read. Only the id parse can fail; its error is rewrapped, and the fields assigned
            // before it keep their values.
            if (cs.length < 24) {
                throw new Exception("Error en registro seriado: pocos campos (" + cs.length + ")");
            }
            try {
                horaPresente = nzt( cs[7] );
                numeroTicket = cs[11];
                cola = cs[12];
                horaCalculada2 = nzt(cs[8]);
                id = Integer.parseInt(cs[0]);
                nif = cs[1];
                nombre = cs[2];
                horaCita = nzt(cs[3]);

            } catch (Exception exc) {
                throw new Exception("Error en registro seriado: " + exc.getMessage());
            }
        }

    }

    /**
     * Nothing is sent when the printer check fails. hora.toString() gives the yyyy-mm-dd
     * hh:mm:ss.f form that nzt parses back. The DNIe flag here is "_usoDNIe" or "_".
     */
    public void mandarPeticion(String letraCola, String nif, String nombre, Timestamp hora) {
        if (!this.comprobarImpresora()) {
            return;
        }
        comunicaciones.enviar(Comunicaciones.ENVIO_NUEVO_CANDIDATO, String.valueOf(this.numeroGestor), nif, nombre, hora.toString(), letraCola, Global.panel.haUsadoDNIe ? "_usoDNIe" : "_");
    }

    public void mandarPeticionNoPresente(String letraCola, String nif, String nombre, Timestamp hora) {
        // Unlike mandarPeticion, this one sends without checking the printer.
        comunicaciones.enviar(Comunicaciones.ENVIO_NUEVO_CANDIDATO_NOPRESENTE, String.valueOf(this.numeroGestor), nif, nombre, hora.toString(), letraCola, Global.panel.haUsadoDNIe ? "_usoDNIe" : "_");
    }

    /**
     * The screensaver covers the bounds of the first screen device and hides the cursor unless
     * conf.cursorVisible is set.
     */
    void crearSalvaPantalla() {
        java.awt.GraphicsEnvironment ge = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
        java.awt.GraphicsDevice[] gs = ge.getScreenDevices();
        java.awt.GraphicsConfiguration gc = gs[0].getDefaultConfiguration();

        salvaPantalla = new SalvaPantalla();
        if (!conf.cursorVisible) {
            salvaPantalla.setCursor(cursorTransparente);
        }
        java.awt.Rectangle rec = gc.getBounds();
        salvaPantalla.setBounds(rec);
    }

    public static java.awt.GraphicsConfiguration dobleMonitor(boolean activar) {
        java.awt.GraphicsEnvironment ge = java.awt.GraphicsEnvironment.getLocalGraphicsEnvironment();
        java.awt.GraphicsDevice[] gs = ge.getScreenDevices();
        // With two screens, true picks index 1 and false picks index 0; with one screen both pick
        // the same device.
        int indice = activar ? gs.length - 1 : 0;
        return gs[indice].getDefaultConfiguration();
    }

    /**
     * Builds the touch panel on the chosen screen. In window mode the height is cut to 80 percent,
     * for example 1080 becomes 864. Global.panel is set before the panel is shown, and then the
     * screensaver timer starts.
     */
    void arrancaVentanaPrincipal() {
        //Crea el panel táctil

        boolean activarDoblePantalla = false;
        if (conf != null) {
            activarDoblePantalla = conf.doblePantalla;
        }
        java.awt.GraphicsConfiguration gc = dobleMonitor(activarDoblePantalla);
        PanelTactil panel = new PanelTactil(gc);

        if (!conf.cursorVisible) {
            panel.setCursor(cursorTransparente);
        }

        java.awt.Rectangle rec = gc.getBounds();
        if (conf.enVentana) {
            rec.height = rec.height*80/100;
        }

        panel.setBounds(rec);
        panel.crearBandas();
        Global.panel = panel;
        panel.setVisible(true);
        panel.ponerEnPrimerPlano();
        activarSalvaPantalla();
        if (!conf.enVentana) {
            this.setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
    }

    public void creaCursorOculto() {
        // A new int array is all zeros, so every pixel has alpha 0 and the 16x16 cursor is fully
        // transparent.
        int[] pixels = new int[16 * 16];
        java.awt.Image image = Toolkit.getDefaultToolkit().createImage(
                new MemoryImageSource(16, 16, pixels, 0, 16));
        cursorTransparente = Toolkit.getDefaultToolkit().createCustomCursor(
                image, new java.awt.Point(0, 0), "invisibleCursor");
    }

    /**
     * Cierra la aplicación.
     */
    public void cerrarAplicacion() {
        // The finally block always calls System.exit(0), so even when the catch branch returns the
        // process still ends.
        try {
            eliminaBloqueoTeclado();
            cerrado = true;
        } catch (Exception exc) {
            log.info("Error cerrando la aplicación");
            return;
        }finally{
            
             System.exit(0);
             
        }
    }

    /**
     * Writes a script that waits 300000 milliseconds, runs the configured program and deletes
     * itself, then starts it with CSCRIPT and exits. If writing fails, the exception is printed
     * and this process keeps running.
     */
    public static void reiniciarConScript() {
        try {
            File file = new File("arrancar.vbs");
            PrintStream salida = new PrintStream(new FileOutputStream(file, false));
            salida.println("WScript.sleep 300000");
            salida.println("set shell = wscript.CreateObject(\"wscript.Shell\")");
            salida.println("Set fso = CreateObject(\"Scripting.FileSystemObject\")");
            salida.println("shell.Exec \"" + Configuracion.ficheroEjecucion + "\"");
            salida.println("fso.DeleteFile \"arrancar.vbs\"");
            salida.close();
            Runtime.getRuntime().exec("CSCRIPT arrancar.vbs");
            System.exit(0);
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    public void MsgBox(String msg) {
        JOptionPane.showMessageDialog(this, msg);
    }

    void comenzarAplicacion() {
        
        
        // Outside "desarrollo" mode it tries to stop the messenger service and ignores any
        // failure. args must already be set, which main does before calling here.
        if (!args.contiene("desarrollo")) {
            try {
                Runtime.getRuntime().exec("net stop messenger");
            } catch (Exception e) {
            }
        }
        this.setLocationRelativeTo(null);
        setVisible(true);


        this.repaint();
        
        // The splash is made visible before inicia, so it stays on screen while the connection
        // opens.
        inicia();
        
    }

    void mostrarSalvaPantalla() {
        // The timer is stopped while the screensaver is created and activated, then started again.
        timerSalvaPantalla.stop();
        if (salvaPantalla == null) {
            crearSalvaPantalla();
        }
        salvaPantalla.activar();
        timerSalvaPantalla.start();
    }
    
    
    /**
     * Smart card reader, created at the end of the constructor.
     */
    public LectorSmartCard lectorSC;

    public void activarSalvaPantalla() {
        if (this.timerSalvaPantalla != null) {
            timerSalvaPantalla.start();
        }
    }

    public void desactivarSalvaPantalla() {
        if (this.timerSalvaPantalla != null) {
            timerSalvaPantalla.stop();
        }
    }

    public void resetSalvaPantalla() {
        if (timerSalvaPantalla != null) {
            // restart begins the whole delay again, so calling this puts off the screensaver.
            timerSalvaPantalla.restart();
        }
    }

    /**
     * Cada 21 llamadas fuerza la recolección de basura.
     */
    public void resetMemoria() {
        // Calls 1 to 20 only count; call 21 resets the counter, prints free memory to standard
        // output, asks for garbage collection and prints free memory again.
        llamadasResetMemoria++;
        if (llamadasResetMemoria > 20) {
            llamadasResetMemoria = 0;
            Runtime r = Runtime.getRuntime();
            long memlibre = r.freeMemory();
            System.out.println("Memoria libre antes de borrar " + memlibre);
            r.gc();
            memlibre = r.freeMemory();
            System.out.println("Memoria libre despues de borrar " + memlibre);
            r = null;
        }
    }
    
    public void enviarHora(){
        try{
            java.util.Date hora = new java.util.Date();
            // Sends the current time as text with this gestor's code; any failure is ignored.
            comunicaciones.enviar(Comunicaciones.ENVIO_HORA, hora.toString(), this.conf.codigoGestor );
        }catch(Exception e){
            
        }
    }

    /**
     * Label holding the splash image set by cargarLogo.
     */
    private javax.swing.JLabel jLabel1;

    /**
     * Inicializa los componentes de la ventana.
     */
    private void initComponents() {

        // The frame is undecorated, fixed in size and exits the process when closed; pack gives it
        // an initial size that cargarLogo then replaces.
        jLabel1 = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        setTitle("Autoservicio ATENEO");
        setUndecorated(true);
        setResizable(false);

        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jLabel1.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        getContentPane().add(jLabel1, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(final String args[]) {

        // Runs on the event dispatch thread, building Main there, which loads the configuration,
        // before parsing arguments. Without "ejecutarSinDescargar", a loader configuration is
        // built from Main's settings: the server name under UDP, otherwise the primary and
        // secondary addresses and ports, with the main port in both cases. The loader receives the
        // frame as its ILanzable.
        java.awt.EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                Main sm = new Main();

                //Procesamos los argumentos
                sm.args = new Parametros(args);

                if (!sm.args.contiene("ejecutarSinDescargar")) {
                    cargador.Configuracion conf = new cargador.Configuracion();
                    conf.fichero = "Autoservicio.jar";
                    conf.tipoCliente = "6";

                    if (sm.conf.usandoUDP) {
                        conf.nombreServidor = sm.conf.nombreServidor;
                        conf.usandoUDP = true;
                    } else {
                        conf.ipServidor = sm.conf.ipServidor;
                        conf.ipServidorSec = sm.conf.ipServidorSec;
                        conf.ipPortSec = sm.conf.puertoIpServidorSec;
                    }
                    conf.ipPort = sm.conf.puertoIpServidor;

                    cargador.CargadorCliente cargador = new cargador.CargadorCliente(conf, sm);
                    cargador.lanzar("");
                } else {
                    sm.comenzarAplicacion();
                }
            }
        });
    }

    /**
     * Obligatorio para cargador.ILanzable
     */
    public void lanzaCliente() {
        // Required by ILanzable; it only starts the application.
        comenzarAplicacion();
    }

}
