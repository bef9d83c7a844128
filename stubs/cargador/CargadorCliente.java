/*
 * Stand-in for the outside library `cargador` (client loader). Own code written from its caller
 * (gestor.Main); only the members it uses.
 *
 * The original loader first fetches a newer client jar from the server before starting it. That
 * update service is not rebuilt here: lanzar() just hands over to ILanzable.lanzaCliente() on the
 * calling thread, so starting the jar with no arguments behaves exactly as "ejecutarSinDescargar".
 */
package cargador;

/**
 * Arranca el cliente sin buscar actualizaciones.
 */
public class CargadorCliente {

	private final Configuracion conf;
	private final ILanzable cliente;

	public CargadorCliente(Configuracion conf, ILanzable cliente) {
		this.conf = conf;
		this.cliente = cliente;
	}

	public Configuracion getConfiguracion() {
		return conf;
	}

	/**
	 * Lanza el cliente directamente (el argumento no se usa).
	 */
	public void lanzar(String argumentos) {
		cliente.lanzaCliente();
	}
}
