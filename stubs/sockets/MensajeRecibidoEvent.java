/*
 * Stand-in for the outside library `sockets` (message socket to the queue server).
 * Own code written from its callers in gestor; only the members they use.
 */
package sockets;

import java.util.EventObject;

/**
 * Mensaje ya separado en codigo y texto. En errorSocket el codigo es 0 y el texto describe el
 * error.
 */
public class MensajeRecibidoEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final int codigo;
	private final String mensaje;

	public MensajeRecibidoEvent(Object origen, int codigo, String mensaje) {
		super(origen);
		this.codigo = codigo;
		this.mensaje = mensaje;
	}

	public int getCodigo() {
		return codigo;
	}

	public String getMensaje() {
		return mensaje;
	}
}
