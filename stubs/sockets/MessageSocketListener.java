/*
 * Stand-in for the outside library `sockets` (message socket to the queue server).
 * Own code written from its callers in gestor; only the members they use.
 */
package sockets;

import java.util.EventListener;

/**
 * Receptor de los eventos de un MessageSocket. Se llama desde el hilo lector del socket.
 */
public interface MessageSocketListener extends EventListener {

	/** Mensaje "CODIGO|TEXTO" recibido con procesaMensajes activado. */
	void mensajeRecibido(MensajeRecibidoEvent ev);

	/** Linea recibida tal cual, con procesaMensajes desactivado. */
	void buferRecibido(BuferRecibidoEvent ev);

	/** Conexion perdida: el mensaje empieza siempre por "Connection". */
	void errorSocket(MensajeRecibidoEvent ev);
}
