/*
 * Stand-in for the outside library `cargador` (client loader). Own code written from its caller
 * (gestor.Main); only the members it uses.
 */
package cargador;

/**
 * Aplicacion que el cargador arranca cuando termina.
 */
public interface ILanzable {

	void lanzaCliente();
}
