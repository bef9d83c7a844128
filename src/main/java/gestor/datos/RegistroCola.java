/*
 * Turns one pipe-separated row into the fields of a queue, and sorts queues by their code so that
 * TablaColas.ordenar lists them alphabetically.
 */
package gestor.datos;

import gestor.utiles.Global;

/* registro de una cola */

public class RegistroCola implements Comparable<RegistroCola> {

	public int     id;
	public String  cola;
	public String  descripcion;
	public int     bonificacion;
	public int     numero;
	public boolean activa;
	public boolean citaPrevia;
	public boolean cerrada;
	public String textoSalaEspera= "";
	public String textoCerrada= "";
	public String navegacion;
	public boolean nifObligatorio;
	public boolean colaEspecial;
	public boolean actualizado = false;


	@Override
    public int compareTo(RegistroCola r) {
        return cola.compareTo(r.cola);
    }



	/* reconoce el registro de la clase a partir de una cadena */
	public void leerRegistroCompleto(String s) throws Exception {
		// No field count is checked. A row with fewer than 16 fields fails on index access and is
		// rethrown with the common message. Fields 6, 9, 10, 12, 13 and 16 are ignored.
		String cs[] = Global.split(s,'|');
		try{

		id = Integer.parseInt( cs[0]);

		cola	   = cs[1];
		descripcion= cs[2];
		bonificacion = Global.nz( cs[3] );
		numero = Global.nz( cs[4] );
		activa = (cs[5].equals("1"));
		citaPrevia = (cs[7].equals("1"));
		cerrada = (cs[8].equals("1"));
		// The literal text "null" becomes a single space, and TablaColas.contieneSala then tests
		// that value against the configured rooms.
		if( cs[11].equals("null")) textoSalaEspera=" ";
		else       textoSalaEspera= cs[11];

		nifObligatorio=cs[14].equals("1");
		// An appointment queue always requires a NIF, whatever column 14 says.
		if( citaPrevia)
			nifObligatorio = true;
		colaEspecial=(cs[15].equals("1"));

		// columna opcional
		if( cs.length > 17 )
			textoCerrada= cs[17];

		}
		catch(Exception exc){
			throw new Exception("Error en registro seriado: " + exc.getMessage());
		}
	}

	public boolean necesitaApellido() {
		return true;
	}

}
