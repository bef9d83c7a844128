/*
 * Stand-in for the outside library `sockets` (discovery of the queue server by UDP).
 * Own code written from its callers in gestor; only the members they use.
 *
 * La direccion a la que se pregunta sale de la propiedad del sistema "sockets.difusion"
 * (por defecto 127.0.0.1, es decir, solo la propia maquina).
 */
package sockets;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Busca en la red el servidor de nombre dado: envia el nombre en un datagrama al puerto indicado y
 * espera a que un equipo conteste con ese mismo nombre.
 */
public class SocketUDP {

	public static final String PROPIEDAD_DIFUSION = "sockets.difusion";

	private final String nombreServidor;
	private final int puerto;

	public SocketUDP(String nombreServidor, int puerto) {
		this.nombreServidor = nombreServidor;
		this.puerto = puerto;
	}

	/**
	 * Devuelve la IP (getHostAddress) del primer equipo que responde con el nombre del servidor, o
	 * "" si nadie responde en los milisegundos dados o si hay un error.
	 */
	public String buscarServidorEnLaRed(int milisegundos) {
		long limite = System.currentTimeMillis() + milisegundos;
		try (DatagramSocket ds = new DatagramSocket()) {
			ds.setBroadcast(true);
			InetAddress destino = InetAddress.getByName(System.getProperty(PROPIEDAD_DIFUSION, "127.0.0.1"));
			byte[] nombre = nombreServidor.getBytes(StandardCharsets.UTF_8);
			ds.send(new DatagramPacket(nombre, nombre.length, destino, puerto));
			byte[] bufer = new byte[1024];
			while (true) {
				long queda = limite - System.currentTimeMillis();
				if (queda <= 0) {
					return "";
				}
				ds.setSoTimeout((int) queda);
				DatagramPacket respuesta = new DatagramPacket(bufer, bufer.length);
				try {
					ds.receive(respuesta);
				} catch (SocketTimeoutException ste) {
					return "";
				}
				String texto = new String(respuesta.getData(), respuesta.getOffset(), respuesta.getLength(),
						StandardCharsets.UTF_8).trim();
				if (texto.equals(nombreServidor)) {
					return respuesta.getAddress().getHostAddress();
				}
			}
		} catch (IOException | RuntimeException e) {
			return "";
		}
	}
}
