package gestor.datos;

import gestor.utiles.Fecha;
import gestor.utiles.Global;

import java.sql.Timestamp;
import java.util.Date;

/**
 * One appointment, parsed from a '|'-separated line. Its natural order is by horaCita alone, so
 * horaCita must be set before sorting.
 */
public class RegistroCandidatos implements Comparable<RegistroCandidatos>{

	public int id;

	// datos del ciudadano
	public String nif;
	public String nombre;

	// datos de momento de prioridad cita
	public Timestamp horaCita;
	public String estado;
	public Timestamp horaCalculada;

	
	// datos de imputacion
	public Timestamp horaAtendido;

	// Datos de CITA
	public Timestamp horaPresente;
	public Timestamp horaCalculada2;
	public String turno;
	public int    citaMultiple;
	public String numeroTicket;
	public String cola;
	public String operador;
	public Timestamp horaFinalizado;
	public String codigoEstadistico;
	public String citaVinculada;	// para identificar las citas duplicadas
	public String codigoGestor;
	public String mesa;
	public String niu;
	
	public Date horaEstimada;
	


	@Override
    public int compareTo(RegistroCandidatos r) {
        return horaCita.compareTo(r.horaCita);
    }

	/* convierte a entero el nulo */
	int nz(String s) {
		if(s==null) return 0;
		try {
			return Integer.parseInt(s);
		} catch(Exception exc) {
			return 0;
		}
	}
	/* convierte a Timestamp el nulo */
	Timestamp nzt(String s) {
		// A null string, or one not in Timestamp.valueOf format (yyyy-mm-dd hh:mm:ss[.f]), gives
		// Fecha.TimestampNulo.
		if(s==null) return Fecha.TimestampNulo;
		try {
			return Timestamp.valueOf(s);
		} catch(Exception exc) {
			return Fecha.TimestampNulo;
		}
	}


	/* reconoce el registro de la clase a partir de una cadena */
	public void leerRegistroCompleto(String s) throws Exception {
		// Fields are read by position, indices 0 to 20. A line with fewer than 21 fields therefore
		// ends in the catch below. Fields are assigned one by one, so a failure part-way leaves
		// this object partly overwritten.
		String [] cs = Global.split(s,'|');
		if( cs.length < 19 ){
			throw new Exception("Error en registro seriado: pocos campos ("+cs.length+")");
		}

		try{
			id = Integer.parseInt( cs[0]);

			nif    = cs[1];
			nombre = cs[2];

			horaCita    = nzt( cs[3]);
			estado      = cs[4];
			horaCalculada = nzt( cs[5] );

			horaAtendido = nzt( cs[6] );

			horaPresente  = nzt( cs[7] );
			horaCalculada2 = nzt( cs[8] );

			turno = cs[9];
			citaMultiple= Global.nz( cs[10] );

			numeroTicket  = cs[11];
			cola          = cs[12];
			operador 	  = cs[13];
			horaFinalizado= nzt( cs[14] );

			codigoEstadistico=cs[15];
			citaVinculada=cs[16];
			codigoGestor=cs[17];
			niu         = cs[18];
			mesa		= cs[19];
			
			horaEstimada = nzt( cs[20] );

		}
		catch(Exception exc){
			throw new Exception("Error en registro seriado: " + exc.getMessage());
		}
	}

	/* cambia el estado con todas las consecuencias */
	public void cambiaEstado(String estado,Timestamp horaPresente,Timestamp horaCalculada) {

		// When the printer check fails, no field changes and nothing is notified.
		if( ! Global.mainForm.comprobarImpresora() ){	
			return;
		}

		this.estado =estado;

		// " " means cleared. Any other state takes the given times, and horaCalculada must not be
		// null there.
		if(estado.equals(" ")) { // borrado o terminada la cita múltiple 
			this.numeroTicket = " "; 
			this.horaPresente = Fecha.horaNula();
			this.horaCalculada = Fecha.horaNula();
		}
		else {			// llega de presente
			this.horaPresente = horaPresente;
			this.horaCalculada = horaCalculada;

			// podemos necesitar una hora fija que quede en el registro
			if( horaCalculada.after( Fecha.ahora() ) )
				this.horaCalculada2 = horaCalculada;
			else
				this.horaCalculada2 = Fecha.ahora();

		}

		// Both the cleared state and "P" free the desk.
		if( estado.equals(" ")            // en vacío sar libera la mesa
			|| estado.equals("P"))     // esperando es llegada para reasignar nuevo cliente

			this.mesa           = " ";  
		

		// notifica el cambio de estado
		Global.mainForm.comunicaCambioEstado(id);
	}

	/* devuelve una cadena con los datos de este registro */
	@Override
	public String toString() {
		// A null timestamp throws here. The catch prints it, and the text built so far is
		// returned.
		StringBuilder buf = new StringBuilder();
		try{
			buf.append( String.valueOf(this.id) ).append('|');
			buf.append( this.nif ).append('|');
			buf.append( this.nombre ).append('|');

			buf.append(this.horaCita.toString()).append('|');
			buf.append( this.estado ).append('|');

			buf.append(this.horaCalculada.toString()).append('|');

			buf.append(this.horaAtendido.toString()).append('|');

			buf.append(this.horaPresente.toString()).append('|');

			buf.append(this.horaCalculada2.toString()).append('|');

			buf.append( this.turno ).append('|');
			buf.append( String.valueOf( this.citaMultiple )).append('|');

			buf.append( this.numeroTicket ).append('|');
			buf.append( this.cola ).append('|');
			buf.append( this.operador ).append('|');

			buf.append(this.horaFinalizado.toString()).append('|');

			buf.append( this.codigoEstadistico ).append('|');
			buf.append( this.citaVinculada ).append('|');

			buf.append( this.codigoGestor ).append('|');
			buf.append( this.niu ).append('|');
			buf.append( this.mesa ).append('|');

		}
		catch(Exception exc){ exc.printStackTrace();};

		return buf.toString();
	}


	/* cita previa o rollo */
	public boolean esCitaPrevia() {
		// Counts as cita previa when the trimmed niu has more than 7 characters. A null niu
		// throws.
		return ( this.niu.trim().length() > 7 );
	}

	/* es un registro "limpio" */
	public boolean esEstadoEnBlanco() {
		// A blank state is either " " or "".
		return ( this.estado.equals(" ") || this.estado.equals("") );
	}

	/* muestra el estado para las pantallas */
	public String indicadorNotificaciones() {
		return "-";
	}
}
