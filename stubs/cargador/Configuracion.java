/*
 * Stand-in for the outside library `cargador` (client loader). Own code written from its caller
 * (gestor.Main); only the members it uses.
 */
package cargador;

/**
 * Datos que recibe el cargador: fichero del cliente, tipo de cliente y como llegar al servidor.
 * En este sustituto solo se guardan.
 */
public class Configuracion {

	public String fichero = "";
	public String tipoCliente = "";
	public String nombreServidor = "";
	public boolean usandoUDP = false;
	public String ipServidor = "";
	public String ipServidorSec = "";
	public int ipPort;
	public int ipPortSec;
}
