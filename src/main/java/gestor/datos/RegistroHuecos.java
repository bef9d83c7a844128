package gestor.datos;

import gestor.utiles.Fecha;
import gestor.utiles.Global;

import java.sql.Timestamp;

/**
 * A free slot. Its identity for equals, hashCode and ordering is cola plus horaCita; id takes no
 * part.
 */
public class RegistroHuecos implements Comparable<RegistroHuecos>{

	public int id;
	public Timestamp horaCita;
	public String cola;
	public String turno;

	/* convierte a Timestamp el nulo */
	Timestamp nzt(String s) {
		if(s==null) return Fecha.TimestampNulo;
		try {
			return Timestamp.valueOf(s);
		} catch(Exception exc) {
			return Fecha.TimestampNulo;
		}
	}

	/* reconoce el registro de la clase a partir de una cadena */
	public void leerRegistroCompleto(String s) throws Exception {
		String [] cs = Global.split(s,'|');
		// Fewer than 4 fields is rejected, and so is a non-numeric id.
		if( cs.length < 4 ){
			throw new Exception("Error en registro seriado: pocos campos ("+cs.length+")");
		}

		try{
			id = Integer.parseInt( cs[0] );
			horaCita  = nzt( cs[1]);
			cola      = cs[2];
			turno     = cs[3];

		}
		catch(Exception exc){
			throw new Exception("Error en registro seriado: " + exc.getMessage());
		}
	}

	/* devuelve una cadena con los datos de este registro */
	@Override
	public String toString() {
		// Writes id|horaCita|cola|turno in the same order leerRegistroCompleto reads them.
		// Timestamp.toString produces text that valueOf accepts.
		StringBuilder buf = new StringBuilder();
		try{
			buf.append( String.valueOf(this.id) ).append('|');

			buf.append(this.horaCita.toString()).append('|');

			buf.append( this.cola ).append('|');
			buf.append( this.turno );

		}
		catch(Exception exc){ exc.printStackTrace();}

		return buf.toString();
	}

	@Override
    public int compareTo(RegistroHuecos r) {
		// Orders by cola, then by horaCita, which agrees with equals.
		if( r.cola.equals( this.cola ) )
        	return horaCita.compareTo(r.horaCita);
		return cola.compareTo(r.cola);
    }

	@Override
 	public boolean equals( Object r ) {
        RegistroHuecos hueco = (RegistroHuecos) r;
        return ( hueco.cola.equals( this.cola ) && hueco.horaCita.equals( this.horaCita ) );
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal slots get equal hashes. The key is
		// the cola text, "-", then the horaCita text.
		String s = this.cola +"-"+ this.horaCita;
		return s.hashCode();
	}
}
