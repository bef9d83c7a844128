/*
 * Stand-in for the central queue server the kiosk is a client of (it is outside this project and
 * cannot be had). Own code written from what the kiosk sends and what its parsers read; it is not a
 * rebuilt server: every answer is computed from the data folder and from what the kiosks sent.
 *
 * Arranque:
 *   java -Dfile.encoding=UTF-8 -cp Autoservicio.jar servidor.ServidorSimulado [puerto] [carpeta] [nombre]
 *   por defecto 5000, "datos-servidor" (si no existe, "stubs/datos-servidor") y "ServidorColas".
 *
 * Protocolo: TCP, UTF-8, un mensaje por linea "CODIGO|TEXTO" (solo "CODIGO" si no hay texto); el
 * texto puede llevar '|', el codigo es lo anterior al primero. Un hilo por gestor conectado; cada
 * linea recibida se escribe en la salida estandar ("<-"), y tambien cada linea enviada ("->").
 *   401 codigoGestor|1          -> 401|n|codigoGestor|retraso|penalizacion|turno|huecos, 114,
 *                                  404|cola... y 404|FIN_REGISTROS
 *   411 xx                      -> 402|n, 403|candidato..., 419|cola|turno|mapa..., 427|rangos
 *   412 gestor|nif|nombre|hora|cola|dnie   ticket ahora: 405|gestor|candidato a todos
 *                                  (y 417|cola|hora|1 a todos si ocupa un hueco; 416|hora|cola
 *                                  solo a quien pide si ese hueco ya no esta libre)
 *   416 gestor|nif|nombre|hora|cola|dnie   cita diferida: 403 a todos, 417 a todos, 418 a quien pide
 *   413 gestor|registro|dnie    cambio de estado: pasa a "P" sin ticket -> se le da ticket y sale
 *                                  como 405|gestor|registro; si no, 406|registro a todos
 * Cada linea "CODIGO" o "CODIGO|TEXTO" escrita en la entrada estandar se envia tal cual a todos los
 * gestores (410, 415, 417, 416, 409, 423, 426, 80...); de 410, 415 y 417 el servidor tambien toma
 * nota en sus datos. Sin entrada estandar (cerrada o no texto) sigue atendiendo igual.
 * Los huecos (419) y los candidatos nuevos van con el turno en curso.
 * Descubrimiento: responde por UDP (mismo numero de puerto, todas las direcciones) con su nombre a
 * cada datagrama que lleva ese nombre.
 *
 * Datos (UTF-8; '#' empieza comentario; el formato se explica al principio de cada fichero):
 *   servidor.ini  clave=valor: turno, margenRetraso, margenPenalizacion (minutos), gestionHuecos
 *                 (1/0), rangosHuecos ("cola=colaDeHuecos|...", mensaje 427)
 *   colas.txt     cola|descripcion|marcas|texto sala de espera|texto de cola cerrada
 *   citas.txt     nif|nombre|hora|cola|estado|ticket|codigo de citas vinculadas
 *   huecos.txt    cola|hora|huecos libres
 * Horas: "HH:mm" de hoy, o "+N"/"-N" minutos desde el minuto de arranque del servidor.
 */
package servidor;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServidorSimulado {

	// Codigos propios (los mismos numeros que usa el gestor); 416 va en los dos sentidos.
	static final int CONEXION = 401, NUMERO_CANDIDATOS = 402, REGISTRO_CANDIDATO = 403, REGISTRO_COLA = 404,
			NUEVO_CANDIDATO = 405, MODIFICACION_CANDIDATO = 406, CAMBIO_TURNO = 410, PIDE_CANDIDATOS = 411,
			PIDE_TICKET = 412, CAMBIO_ESTADO = 413, CIERRE_COLA = 415, CITA_DIFERIDA = 416, HUECO_OCUPADO = 416,
			OCUPAR_HUECO = 417, NO_PRESENTE = 418, HUECOS_POR_COLA = 419, RANGO_HUECOS = 427, COMIENZO_COLAS = 114;
	static final String FIN = "FIN_REGISTROS";

	// Campos del registro de candidato, en el orden en que los lee el gestor (24 campos en total).
	static final int ID = 0, NIF = 1, NOMBRE = 2, HORA_CITA = 3, ESTADO = 4, HORA_CALCULADA = 5, HORA_ATENDIDO = 6,
			HORA_PRESENTE = 7, HORA_CALCULADA2 = 8, TURNO = 9, CITA_MULTIPLE = 10, TICKET = 11, COLA = 12,
			OPERADOR = 13, HORA_FINALIZADO = 14, COD_ESTADISTICO = 15, VINCULADA = 16, COD_GESTOR = 17, NIU = 18,
			MESA = 19, HORA_ESTIMADA = 20, CAMPOS = 24;
	static final int[] CAMPOS_HORA = { HORA_CITA, HORA_CALCULADA, HORA_ATENDIDO, HORA_PRESENTE, HORA_CALCULADA2,
			HORA_FINALIZADO, HORA_ESTIMADA };
	/** Hora vacia del gestor (Timestamp(0)); toda hora anterior a 2000 se toma como "sin hora". */
	static final String NULO = new Timestamp(0).toString();
	static final long AÑO_2000 = Timestamp.valueOf("2000-01-01 00:00:00").getTime();
	static final long MINUTO = 60000L;

	final int puerto;
	final File carpeta;
	final String nombre;
	final long arranque = System.currentTimeMillis() / MINUTO * MINUTO;
	final long inicioDia;

	String turno = "M";
	int margenRetraso = 10, margenPenalizacion = 15;
	boolean gestionHuecos = true;
	String rangosHuecos = "";
	final Map<String, String> rangos = new HashMap<>();

	final List<Cola> colas = new ArrayList<>();
	final Map<Integer, String[]> candidatos = new LinkedHashMap<>();
	/** cola de huecos -> minuto del dia -> huecos libres */
	final Map<String, TreeMap<Integer, Integer>> huecos = new TreeMap<>();
	final Map<String, Integer> contadores = new HashMap<>();
	int ultimoId = 0, ultimoGestor = 0;
	final List<Conexion> conexiones = new CopyOnWriteArrayList<>();

	static class Cola {
		int id;
		String codigo, descripcion, sala, textoCerrada;
		boolean nif, cita, cerrada, especial, activa;
	}

	ServidorSimulado(int puerto, File carpeta, String nombre) {
		this.puerto = puerto;
		this.carpeta = carpeta;
		this.nombre = nombre;
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		inicioDia = cal.getTimeInMillis();
	}

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 5000;
		File carpeta = new File(args.length > 1 ? args[1] : "datos-servidor");
		if (args.length < 2 && !carpeta.isDirectory())
			carpeta = new File("stubs/datos-servidor");
		String nombre = args.length > 2 ? args[2] : "ServidorColas";
		ServidorSimulado s = new ServidorSimulado(puerto, carpeta, nombre);
		s.cargarDatos();
		s.arrancar();
	}

	// ------------------------------------------------------------------ datos

	List<String[]> leerFichero(String fichero, int minimo) {
		List<String[]> lineas = new ArrayList<>();
		File f = new File(carpeta, fichero);
		try {
			for (String l : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				if (l.isBlank() || l.trim().startsWith("#"))
					continue;
				String[] c = l.split("\\|", -1);
				for (int i = 0; i < c.length; i++)
					c[i] = c[i].trim();
				if (c.length >= minimo)
					lineas.add(c);
				else
					log("Linea ignorada en " + fichero + ": " + l);
			}
		} catch (IOException e) {
			log("No se puede leer " + f + " (" + e + ")");
		}
		return lineas;
	}

	void cargarDatos() {
		Properties ini = new Properties();
		try (Reader r = Files.newBufferedReader(new File(carpeta, "servidor.ini").toPath(), StandardCharsets.UTF_8)) {
			ini.load(r);
		} catch (IOException e) {
			log("No se puede leer servidor.ini (" + e + "); valores por defecto");
		}
		turno = ini.getProperty("turno", turno).trim();
		margenRetraso = Integer.parseInt(ini.getProperty("margenRetraso", "" + margenRetraso).trim());
		margenPenalizacion = Integer.parseInt(ini.getProperty("margenPenalizacion", "" + margenPenalizacion).trim());
		gestionHuecos = ini.getProperty("gestionHuecos", "1").trim().equals("1");
		rangosHuecos = ini.getProperty("rangosHuecos", "").trim();
		for (String par : rangosHuecos.split("\\|")) {
			String[] c = par.split("=");
			if (c.length == 2)
				rangos.put(c[0].trim(), c[1].trim());
		}

		for (String[] c : leerFichero("colas.txt", 2)) {
			Cola q = new Cola();
			String marcas = campo(c, 2).toUpperCase();
			q.id = colas.size() + 1;
			q.codigo = c[0];
			q.descripcion = c[1];
			q.nif = marcas.contains("N");
			q.cita = marcas.contains("C");
			q.cerrada = marcas.contains("X");
			q.especial = marcas.contains("E");
			q.activa = !marcas.contains("I");
			q.sala = campo(c, 3);
			q.textoCerrada = campo(c, 4);
			colas.add(q);
		}

		Map<String, Integer> vinculadas = new HashMap<>();
		for (String[] c : leerFichero("citas.txt", 4)) {
			long hora = horaDeDatos(c[2]);
			String[] r = nuevoCandidato(c[0], c[1], hora, c[3], " ");
			r[NIU] = localizador(r);
			String estado = campo(c, 4);
			if (!estado.isEmpty()) {
				r[ESTADO] = estado;
				if (!estado.equals("B")) { // presente, atendida...: llego 2 minutos antes de su hora
					r[HORA_PRESENTE] = hora(Math.min(hora - 2 * MINUTO, System.currentTimeMillis()));
					r[HORA_CALCULADA] = r[HORA_CALCULADA2] = r[HORA_CITA];
					r[TICKET] = campo(c, 5).isEmpty() ? nuevoTicket(r[COLA]) : anotarTicket(r[COLA], campo(c, 5));
				}
				if (estado.equals("F")) {
					r[HORA_ATENDIDO] = r[HORA_CITA];
					r[HORA_FINALIZADO] = hora(hora + 10 * MINUTO);
				}
			}
			if (!campo(c, 6).isEmpty()) {
				r[VINCULADA] = campo(c, 6);
				vinculadas.merge(r[VINCULADA], 1, Integer::sum);
			}
		}
		// citaMultiple: cuantas citas comparten el codigo de vinculadas
		for (String[] r : candidatos.values())
			if (vinculadas.containsKey(r[VINCULADA]))
				r[CITA_MULTIPLE] = "" + vinculadas.get(r[VINCULADA]);

		for (String[] c : leerFichero("huecos.txt", 3)) {
			long hora = horaDeDatos(c[1]);
			int minuto = minutoDelDia(hora);
			if (minuto < 0) {
				log("Hueco fuera de hoy ignorado: " + String.join("|", c));
				continue;
			}
			huecos.computeIfAbsent(c[0], k -> new TreeMap<>()).merge(minuto, Integer.parseInt(c[2]), Integer::sum);
		}
	}

	static String campo(String[] c, int i) {
		return i < c.length ? c[i] : "";
	}

	/** "HH:mm" de hoy, o "+N"/"-N" minutos desde el minuto de arranque. */
	long horaDeDatos(String s) {
		if (s.startsWith("+") || s.startsWith("-"))
			return arranque + Long.parseLong(s.startsWith("+") ? s.substring(1) : s) * MINUTO;
		String[] hm = s.split(":");
		return inicioDia + (Integer.parseInt(hm[0]) * 60L + Integer.parseInt(hm[1])) * MINUTO;
	}

	/** Minuto del dia (hora local) de una hora de hoy; -1 si no es de hoy. */
	int minutoDelDia(long hora) {
		long m = (hora - inicioDia) / MINUTO;
		return (hora < inicioDia || m >= 24 * 60) ? -1 : (int) m;
	}

	static String hora(long ms) {
		return ms < AÑO_2000 ? NULO : new Timestamp(ms).toString();
	}

	/** Milisegundos de una hora en formato Timestamp; 0 si no la hay (vacia, erronea o antes de 2000). */
	static long leerHora(String s) {
		try {
			long ms = Timestamp.valueOf(s.trim()).getTime();
			return ms < AÑO_2000 ? 0 : ms;
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean vacio(String s) {
		return s == null || s.isBlank() || s.trim().equals("null");
	}

	String[] nuevoCandidato(String nif, String nombre, long horaCita, String cola, String codigoGestor) {
		String[] r = new String[CAMPOS];
		Arrays.fill(r, " ");
		for (int i : CAMPOS_HORA)
			r[i] = NULO;
		r[ID] = "" + (++ultimoId);
		r[NIF] = nif;
		r[NOMBRE] = vacio(nombre) ? " " : nombre;
		r[HORA_CITA] = hora(horaCita);
		r[TURNO] = turno;
		r[CITA_MULTIPLE] = "1";
		r[COLA] = cola;
		r[COD_GESTOR] = vacio(codigoGestor) ? " " : codigoGestor;
		candidatos.put(ultimoId, r);
		return r;
	}

	/** Localizador de una cita previa (el gestor toma por cita previa un niu de mas de 7 caracteres). */
	String localizador(String[] r) {
		return "CP" + new SimpleDateFormat("yyyyMMdd").format(new Date(inicioDia)) + String.format("%04d", Integer.parseInt(r[ID]));
	}

	String nuevoTicket(String cola) {
		int n = contadores.merge(cola, 1, Integer::sum);
		return cola + String.format("%03d", n);
	}

	String anotarTicket(String cola, String ticket) {
		if (ticket.startsWith(cola)) {
			try {
				contadores.merge(cola, Integer.parseInt(ticket.substring(cola.length())), Math::max);
			} catch (NumberFormatException e) {
			}
		}
		return ticket;
	}

	static String registro(String[] r) {
		return String.join("|", r);
	}

	String registro(Cola q) {
		boolean sinSala = q.sala.isEmpty();
		return q.id + "|" + q.codigo + "|" + q.descripcion + "|0|" + contadores.getOrDefault(q.codigo, 0) + "|"
				+ b(q.activa) + "|-|" + b(q.cita) + "|" + b(q.cerrada) + "|-|-|" + (sinSala ? "null" : q.sala) + "|-|-|"
				+ b(q.nif) + "|" + b(q.especial) + "|-|"
				+ (q.textoCerrada.isEmpty() ? " " : q.textoCerrada);
	}

	static String b(boolean v) {
		return v ? "1" : "0";
	}

	String colaDeHuecos(String cola) {
		return rangos.getOrDefault(cola, cola);
	}

	/** Ocupa un hueco libre de la cola a esa hora; false si no lo hay. */
	boolean ocuparHueco(String cola, long hora) {
		TreeMap<Integer, Integer> mapa = huecos.get(colaDeHuecos(cola));
		int minuto = minutoDelDia(hora);
		if (mapa == null || mapa.getOrDefault(minuto, 0) <= 0)
			return false;
		if (mapa.merge(minuto, -1, Integer::sum) <= 0)
			mapa.remove(minuto);
		return true;
	}

	/** Bloques de 6 cifras: minuto del dia (4) y huecos (2), desde el minuto actual. */
	String mapaHuecos(TreeMap<Integer, Integer> mapa) {
		StringBuilder sb = new StringBuilder();
		int ahora = minutoDelDia(System.currentTimeMillis());
		for (Map.Entry<Integer, Integer> e : mapa.tailMap(ahora).entrySet())
			for (int n = e.getValue(); n > 0; n -= 99)
				sb.append(String.format("%04d%02d", e.getKey(), Math.min(n, 99)));
		return sb.toString();
	}

	// ------------------------------------------------------------------ mensajes

	synchronized void atender(Conexion c, String linea) {
		int i = linea.indexOf('|');
		String texto = i < 0 ? "" : linea.substring(i + 1);
		int codigo;
		try {
			codigo = Integer.parseInt((i < 0 ? linea : linea.substring(0, i)).trim());
		} catch (NumberFormatException e) {
			return;
		}
		String[] p = texto.split("\\|", -1);
		try {
			switch (codigo) {
			case CONEXION -> conexion(c, p);
			case PIDE_CANDIDATOS -> enviarCandidatos(c);
			case PIDE_TICKET -> peticion(c, p, true);
			case CITA_DIFERIDA -> peticion(c, p, false);
			case CAMBIO_ESTADO -> cambioEstado(c, p);
			default -> { } // 426 (hora del gestor), 420, 121...: solo quedan en el registro
			}
		} catch (RuntimeException e) {
			log("Error atendiendo \"" + linea + "\": " + e);
		}
	}

	void conexion(Conexion c, String[] p) {
		c.numero = ++ultimoGestor;
		c.codigoGestor = p[0];
		c.enviar(CONEXION + "|" + c.numero + "|" + c.codigoGestor + "|" + margenRetraso + "|" + margenPenalizacion
				+ "|" + turno + "|" + b(gestionHuecos));
		c.enviar("" + COMIENZO_COLAS);
		for (Cola q : colas)
			c.enviar(REGISTRO_COLA + "|" + registro(q));
		c.enviar(REGISTRO_COLA + "|" + FIN);
	}

	void enviarCandidatos(Conexion c) {
		c.enviar(NUMERO_CANDIDATOS + "|" + candidatos.size());
		for (String[] r : candidatos.values())
			c.enviar(REGISTRO_CANDIDATO + "|" + registro(r));
		for (Map.Entry<String, TreeMap<Integer, Integer>> e : huecos.entrySet()) {
			String mapa = mapaHuecos(e.getValue());
			if (!mapa.isEmpty())
				c.enviar(HUECOS_POR_COLA + "|" + e.getKey() + "|" + turno + "|" + mapa);
		}
		if (!rangosHuecos.isEmpty())
			c.enviar(RANGO_HUECOS + "|" + rangosHuecos);
	}

	/** 412 (presente: ticket ahora) y 416 (cita diferida): gestor|nif|nombre|hora|cola|dnie */
	void peticion(Conexion c, String[] p, boolean presente) {
		if (p.length < 5) {
			log("Peticion incompleta");
			return;
		}
		String gestor = p[0], cola = p[4];
		long ahora = System.currentTimeMillis();
		long horaCita = leerHora(p[3]);
		boolean conHueco = horaCita != 0 && gestionHuecos;
		if (conHueco && !ocuparHueco(cola, horaCita)) {
			c.enviar(HUECO_OCUPADO + "|" + hora(horaCita) + "|" + cola);
			return;
		}
		if (horaCita == 0)
			horaCita = ahora;
		String[] r = nuevoCandidato(p[1], p[2], horaCita, cola, c.codigoGestor);
		if (conHueco)
			r[NIU] = localizador(r);
		if (conHueco)
			difundir(OCUPAR_HUECO + "|" + cola + "|" + hora(horaCita) + "|1");
		if (presente) {
			r[ESTADO] = "P";
			r[TICKET] = nuevoTicket(cola);
			r[HORA_PRESENTE] = hora(ahora);
			r[HORA_CALCULADA] = r[HORA_CALCULADA2] = r[HORA_CITA];
			difundir(NUEVO_CANDIDATO + "|" + gestor + "|" + registro(r));
		} else {
			difundir(REGISTRO_CANDIDATO + "|" + registro(r));
			c.enviar(NO_PRESENTE + "|" + registro(r));
		}
	}

	/**
	 * 413 gestor|registro|dnie. El gestor escribe el registro con RegistroCandidatos.toString: 20
	 * campos y un '|' final.
	 */
	void cambioEstado(Conexion c, String[] p) {
		if (p.length < 22) {
			log("Registro de cambio de estado con pocos campos (" + (p.length - 2) + ")");
			return;
		}
		String gestor = p[0];
		String[] f = Arrays.copyOfRange(p, 1, p.length - 1);
		int id = Integer.parseInt(f[ID].trim());
		String[] r = new String[CAMPOS];
		Arrays.fill(r, " ");
		for (int i = 0; i < Math.min(f.length, HORA_ESTIMADA + 1); i++)
			r[i] = f[i].isEmpty() ? " " : f[i];
		for (int i : CAMPOS_HORA)
			r[i] = hora(leerHora(r[i]));
		candidatos.put(id, r);

		if (r[ESTADO].trim().equals("P") && vacio(r[TICKET])) {
			long ahora = System.currentTimeMillis();
			r[TICKET] = nuevoTicket(r[COLA]);
			if (r[HORA_PRESENTE].equals(NULO))
				r[HORA_PRESENTE] = hora(ahora);
			if (r[HORA_CALCULADA].equals(NULO))
				r[HORA_CALCULADA] = hora(ahora);
			if (r[HORA_CALCULADA2].equals(NULO))
				r[HORA_CALCULADA2] = r[HORA_CALCULADA];
			if (vacio(r[COD_GESTOR]))
				r[COD_GESTOR] = c.codigoGestor;
			difundir(NUEVO_CANDIDATO + "|" + gestor + "|" + registro(r));
		} else {
			difundir(MODIFICACION_CANDIDATO + "|" + registro(r));
		}
	}

	/** Lineas de la consola: se envian tal cual; de 410, 415 y 417 se toma nota en los datos. */
	synchronized void lineaManual(String linea) {
		difundir(linea);
		String[] p = linea.split("\\|", -1);
		try {
			switch (Integer.parseInt(p[0].trim())) {
			case CAMBIO_TURNO -> turno = p[1];
			case CIERRE_COLA -> {
				for (Cola q : colas)
					if (q.codigo.equalsIgnoreCase(p[1])) {
						q.cerrada = p[2].equals("si");
						q.textoCerrada = campo(p, 3);
					}
			}
			case OCUPAR_HUECO -> {
				for (int n = Integer.parseInt(p[3]); n > 0; n--)
					ocuparHueco(p[1], leerHora(p[2]));
			}
			default -> { }
			}
		} catch (RuntimeException e) {
			// codigo no numerico o sin campos suficientes: solo se envia
		}
	}

	void difundir(String linea) {
		for (Conexion c : conexiones)
			c.enviar(linea);
	}

	// ------------------------------------------------------------------ red

	void arrancar() throws IOException {
		ServerSocket servidor = new ServerSocket(puerto);
		log("Servidor simulado \"" + nombre + "\" en el puerto " + puerto + " (TCP y UDP), datos de "
				+ carpeta.getAbsolutePath());
		log("Turno " + turno + ", margenes " + margenRetraso + "/" + margenPenalizacion + " min, gestion de huecos "
				+ b(gestionHuecos) + ", " + colas.size() + " colas, " + candidatos.size() + " candidatos");
		for (Map.Entry<String, TreeMap<Integer, Integer>> e : huecos.entrySet())
			log("Huecos de " + e.getKey() + ": " + e.getValue());
		ejemplos();

		Thread udp = new Thread(this::atenderUDP, "UDP");
		udp.setDaemon(true);
		udp.start();
		Thread consola = new Thread(this::leerConsola, "consola");
		consola.setDaemon(true);
		consola.start();

		while (true) {
			Socket s = servidor.accept();
			Conexion c = new Conexion(s);
			conexiones.add(c);
			new Thread(c, "gestor " + s.getRemoteSocketAddress()).start();
		}
	}

	/** Muestra lineas de ejemplo para la consola, con las horas de hoy. */
	void ejemplos() {
		String h = hora(arranque + 30 * MINUTO), cola = "C";
		for (Map.Entry<String, TreeMap<Integer, Integer>> e : huecos.entrySet())
			if (!e.getValue().isEmpty()) {
				cola = e.getKey();
				h = hora(inicioDia + e.getValue().firstKey() * MINUTO);
				break;
			}
		log("Lineas de ejemplo para la consola (se envian tal cual a todos los gestores):\n"
				+ "  410|T   cambio de turno            415|D|no|   abre D     415|A|si|Cerrado por obras\n"
				+ "  417|" + cola + "|" + h + "|1   hueco ocupado en otro sitio\n"
				+ "  416|" + h + "|" + cola + "   aviso de hueco ya ocupado\n"
				+ "  409|1|" + h + "|" + cola + "|" + turno + "   y luego 409|" + FIN + "   carga de huecos uno a uno\n"
				+ "  423 listar huecos     426 preguntar la hora     80 reinicio urgente");
	}

	void leerConsola() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(System.in, Charset.defaultCharset()));
			String linea;
			while ((linea = in.readLine()) != null) {
				linea = linea.trim();
				// Con la entrada cerrada (<&-) el descriptor 0 puede acabar en un fichero binario
				// de la propia JVM: en cuanto llega algo que no es texto se deja de leer.
				if (linea.chars().anyMatch(ch -> Character.isISOControl(ch) && ch != '\t') || linea.contains("\uFFFD")) {
					log("La entrada estandar no es texto; se deja de leer");
					return;
				}
				if (linea.matches("\\d+(\\|.*)?")) {
					log("(consola) " + linea);
					lineaManual(linea);
				} else if (!linea.isEmpty()) {
					log("(consola) no es un mensaje CODIGO|TEXTO, no se envia: " + linea);
				}
			}
		} catch (IOException e) {
		}
		log("Entrada estandar cerrada; se sigue atendiendo");
	}

	void atenderUDP() {
		try (DatagramSocket ds = new DatagramSocket(puerto)) {
			byte[] bufer = new byte[1024];
			while (true) {
				DatagramPacket dp = new DatagramPacket(bufer, bufer.length);
				ds.receive(dp);
				String texto = new String(dp.getData(), dp.getOffset(), dp.getLength(), StandardCharsets.UTF_8).trim();
				log("<- UDP " + dp.getAddress().getHostAddress() + ":" + dp.getPort() + " " + texto);
				if (texto.equals(nombre)) {
					byte[] r = nombre.getBytes(StandardCharsets.UTF_8);
					ds.send(new DatagramPacket(r, r.length, dp.getAddress(), dp.getPort()));
				}
			}
		} catch (IOException e) {
			log("UDP no disponible en el puerto " + puerto + ": " + e);
		}
	}

	class Conexion implements Runnable {
		final Socket socket;
		final Writer salida;
		int numero = 0;
		String codigoGestor = " ";

		Conexion(Socket socket) throws IOException {
			this.socket = socket;
			salida = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		}

		String quien() {
			return "[" + (numero == 0 ? socket.getRemoteSocketAddress() : numero + " " + codigoGestor) + "]";
		}

		void enviar(String linea) {
			synchronized (salida) {
				try {
					salida.write(linea + "\n");
					salida.flush();
					log("-> " + quien() + " " + linea);
				} catch (IOException e) {
					log("No se pudo enviar a " + quien() + ": " + e.getMessage());
				}
			}
		}

		@Override
		public void run() {
			log("Conectado " + socket.getRemoteSocketAddress());
			try (BufferedReader in = new BufferedReader(
					new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
				String linea;
				while ((linea = in.readLine()) != null) {
					log("<- " + quien() + " " + linea);
					if (!linea.isBlank())
						atender(this, linea);
				}
			} catch (IOException e) {
			} finally {
				conexiones.remove(this);
				try {
					socket.close();
				} catch (IOException e) {
				}
				log("Desconectado " + quien());
			}
		}
	}

	static synchronized void log(String s) {
		System.out.println(new SimpleDateFormat("HH:mm:ss").format(new Date()) + " " + s);
	}
}
