/*
 * Stand-in for the outside library `sockets` (message socket to the queue server).
 * Own code written from its callers in gestor; only the members they use.
 *
 * Protocolo: TCP, UTF-8, un mensaje por linea, "CODIGO|TEXTO" (solo "CODIGO" si el texto esta
 * vacio). El texto puede contener '|': se separa solo por el primero.
 */
package sockets;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Socket de mensajes por lineas. open() conecta y arranca un hilo lector (daemon) que avisa a los
 * receptores; los eventos llegan en ese hilo.
 */
public class MessageSocket {

	static final int TIEMPO_CONEXION = 2000;

	private String host = "";
	private int puerto;
	private volatile boolean procesaMensajes = true;
	private final List<MessageSocketListener> receptores = new CopyOnWriteArrayList<>();

	/** Socket en uso; null si esta cerrado. Solo cambia dentro de open/close/fin del lector. */
	private volatile Socket socket;
	private volatile Writer salida;

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setPuerto(int puerto) {
		this.puerto = puerto;
	}

	/** true: se entregan mensajes separados (mensajeRecibido); false: lineas tal cual (buferRecibido). */
	public void setProcesaMensajes(boolean procesaMensajes) {
		this.procesaMensajes = procesaMensajes;
	}

	public void addMessageSocketListener(MessageSocketListener receptor) {
		receptores.add(receptor);
	}

	/**
	 * Conecta con host:puerto (espera como mucho 2 s). Si falla no lanza nada y abierto() sigue
	 * siendo false. Si ya estaba abierto, cierra antes la conexion anterior.
	 */
	public synchronized void open() {
		close();
		Socket s = new Socket();
		try {
			s.connect(new InetSocketAddress(host, puerto), TIEMPO_CONEXION);
			s.setTcpNoDelay(true);
			BufferedReader entrada = new BufferedReader(
					new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			salida = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8));
			socket = s;
			Thread lector = new Thread(() -> leer(s, entrada), "MessageSocket " + host + ":" + puerto);
			lector.setDaemon(true);
			lector.start();
		} catch (Exception e) {
			cerrarSinAviso(s);
			socket = null;
			salida = null;
		}
	}

	/** Cierra la conexion. No produce errorSocket. */
	public synchronized void close() {
		Socket s = socket;
		socket = null;
		salida = null;
		if (s != null) {
			cerrarSinAviso(s);
		}
	}

	public boolean abierto() {
		Socket s = socket;
		return s != null && !s.isClosed();
	}

	/** Envia "codigo|texto" (o solo "codigo" si el texto esta vacio) y un salto de linea. */
	public void enviar(String texto, int codigo) {
		if (texto == null || texto.isEmpty()) {
			enviar(codigo + "\n");
		} else {
			enviar(codigo + "|" + texto + "\n");
		}
	}

	/**
	 * Envia el texto tal cual: quien llama pone el salto de linea. Con el socket cerrado no hace
	 * nada; un fallo de escritura se ignora (el hilo lector avisara de la perdida de conexion).
	 */
	public void enviar(String bruto) {
		Writer w = salida;
		if (w == null || bruto == null) {
			return;
		}
		synchronized (w) {
			try {
				w.write(bruto);
				w.flush();
			} catch (IOException e) {
			}
		}
	}

	private void leer(Socket s, BufferedReader entrada) {
		String error;
		try {
			String linea;
			while ((linea = entrada.readLine()) != null) {
				procesar(linea);
			}
			error = "Connection closed by server";
		} catch (IOException e) {
			String msj = e.getMessage();
			if (msj != null && msj.startsWith("Connection")) {
				error = msj;
			} else {
				error = "Connection lost: " + msj;
			}
		}
		boolean propio;
		synchronized (this) {
			// Si socket ya no es s, el cierre lo pidio close(): no se avisa.
			propio = socket != s;
			if (!propio) {
				socket = null;
				salida = null;
			}
		}
		cerrarSinAviso(s);
		if (!propio) {
			MensajeRecibidoEvent ev = new MensajeRecibidoEvent(this, 0, error);
			for (MessageSocketListener r : receptores) {
				try {
					r.errorSocket(ev);
				} catch (RuntimeException exc) {
					exc.printStackTrace();
				}
			}
		}
	}

	/**
	 * Con procesaMensajes, una linea cuyo codigo no es un entero (p. ej. una vacia) se descarta.
	 */
	private void procesar(String linea) {
		try {
			if (procesaMensajes) {
				int i = linea.indexOf('|');
				String cod = i < 0 ? linea : linea.substring(0, i);
				String texto = i < 0 ? "" : linea.substring(i + 1);
				int codigo;
				try {
					codigo = Integer.parseInt(cod.trim());
				} catch (NumberFormatException nfe) {
					return;
				}
				MensajeRecibidoEvent ev = new MensajeRecibidoEvent(this, codigo, texto);
				for (MessageSocketListener r : receptores) {
					r.mensajeRecibido(ev);
				}
			} else {
				BuferRecibidoEvent ev = new BuferRecibidoEvent(this, linea);
				for (MessageSocketListener r : receptores) {
					r.buferRecibido(ev);
				}
			}
		} catch (RuntimeException exc) {
			// Un fallo del receptor no debe parar el hilo lector.
			exc.printStackTrace();
		}
	}

	private static void cerrarSinAviso(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
		}
	}
}
