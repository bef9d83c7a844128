/*
 * Stand-in for the outside library `sockets` (message socket to the queue server).
 * Own code written from its callers in gestor; only the members they use.
 */
package sockets;

import java.util.EventObject;

/**
 * Linea recibida sin procesar (sin el salto de linea final).
 */
public class BuferRecibidoEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final String bufer;

	public BuferRecibidoEvent(Object origen, String bufer) {
		super(origen);
		this.bufer = bufer;
	}

	public String getBufer() {
		return bufer;
	}
}
