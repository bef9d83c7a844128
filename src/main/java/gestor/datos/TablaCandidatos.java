package gestor.datos;

import gestor.Configuracion;
import gestor.DlgMensajeGenerico;
import gestor.utiles.Global;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/* tabla que lleva todos los datos de los registros que conforman el panel principal
   incluidas todas las etiquetas que los van modificando a lo largo de todo el dia */

public class TablaCandidatos {

	/**
	 * datosTotal holds every loaded row. datos is the subset for the current turno, or all rows
	 * when conf.ignorarTurnos. Both lists share the same objects.
	 */
	protected 	ArrayList<RegistroCandidatos> datos;
	protected 	ArrayList<RegistroCandidatos> datosTotal;
	private static TablaCandidatos yo=null;

	public boolean cargada = false;
	Configuracion conf;
	TablaColas Colas;
	public int malas = 0;

	public TablaCandidatos() {
		datos = new ArrayList<RegistroCandidatos>();
		datosTotal = new ArrayList<RegistroCandidatos>();
	    conf = Configuracion.instanciaUnica();
		Colas = TablaColas.getTablaColas();
	}

	/* LA FORMA DE ACCEDER AL POSIBLE UNIC0 OBJETO */
    public static TablaCandidatos getTablaCandidatos() {
        // Created lazily without synchronization. The first call also creates the TablaColas
        // singleton.
        if (yo == null) {
            yo = new TablaCandidatos();
        }
        return yo;
    }


	/* vacia la tabla en memoria */
	public void vaciar() {
		datos.clear();
		datosTotal.clear();
	}

	/* numero de registros */
	public int recordsCount() {
		return datos.size();
	}

	/* ordena para presentar */
	public void ordena() {
		Collections.sort(datos);
	}

	/* devuelve el registro que tiene el ID indicado */
	public RegistroCandidatos getRegistro(int id) {
		// Searches only datos, so rows of other turnos are not found.
		int n = datos.size();

		for(int i=0;i<n;i++) {
			RegistroCandidatos rb = datos.get(i);
			if(rb.id==id) return rb;
		}

		return null;
	}


	/**
	 * Changes linked rows of a multiple appointment, skipping single ones and those already in
	 * "P". Each row may still refuse through the printer check in cambiaEstado, and each one
	 * notifies separately.
	 */
	public void cambiaEstadoVinculados(String codigoCita,String nuevoEstado,Timestamp horaPresente,Timestamp horaCalculada) {
		int n = datos.size();

		for(int i=0;i<n;i++) {
			RegistroCandidatos r = datos.get(i);

			if( r.citaVinculada.equals( codigoCita ) &&     // del mismo conjunto de citas múltiples
				! r.estado.equals("P") &&                   // y que no están ya colocados
				r.citaMultiple > 1 )                        			// que queden esperando para volver a ser citados
				r.cambiaEstado(nuevoEstado,horaPresente,horaCalculada);
		}
	}


	/**
	 * Lists every linked row, repeated NIFs included.
	 */
	public String getnifVinculados(String codigoCita) {
		String cad="";
		int n = datos.size();
		for(int i=0;i<n;i++) {
			RegistroCandidatos r = datos.get(i);
			if( r.citaVinculada.equals( codigoCita) )
				cad+=r.nif+"  "+r.nombre+"<br/>";
		}
		return cad;
	}


	/**
	 * Lists each NIF once, for multiple appointments only. copia receives the same objects, so
	 * changes made through copia show up here too.
	 */
	public String getnifVinculados(String codigoCita, TablaCandidatos copia) {
		String cad="";

		HashSet<String> repes = new HashSet<String>();  
	
		for(RegistroCandidatos r:this.datos){
			if( r.citaVinculada.equals( codigoCita) && r.citaMultiple> 1 ) {

				if( !repes.contains(r.nif)){
					cad+=r.nif+"  "+r.nombre+"<br>";
					repes.add(r.nif);
				}

				if( copia != null )
					copia.copiaRegistro(r);
			}
		}
		if( copia != null )
			copia.ordena();

		return cad;
	}

	public void copiaRegistro(RegistroCandidatos nr) {
			datos.add(nr);
	}


	public RegistroCandidatos buscarPorId( int id ){
		for(RegistroCandidatos rb:this.datosTotal){
			if( rb.id == id )
				return rb;
		}
	
		return null;
	}

	/**
	 * Same search as buscarPorId.
	 */
	public RegistroCandidatos buscarPorIdSinMover( int id ){
		return buscarPorId(id);
	}


    /* comprueba si no existe una cita vinculada en la lista de citas */
    boolean citasNoContiene(ArrayList<RegistroCandidatos> citas, String codigo){
    
        // A blank code never counts as already listed, so unlinked appointments are all kept.
        if (codigo.equals(" ") || codigo.equals("") ) return true;
    
        for( RegistroCandidatos rb: citas){
            if( rb.citaVinculada.equals(codigo))
                return false;
        }    
        return true;
    }

    public RegistroCandidatos primerRegistro() {
	
        // Throws IndexOutOfBoundsException when datos is empty.
        return this.datos.get(0);
    }



	/**
	 * Adds at most one row per citaVinculada group, ignoring state "B". Rows whose queue this
	 * station does not handle are only counted in malas, which holds the count of the last call.
	 * Returns the last row added, or null.
	 */
	public RegistroCandidatos buscarTodosConNif(
	String nif,							//nif a buscar
	ArrayList<RegistroCandidatos> citas	// lista de salida
	){
		RegistroCandidatos rEnc = null;
		malas = 0;
	
		for(RegistroCandidatos r:this.datos){
			if( (r.nif.equalsIgnoreCase(nif) ||
			     (nif.matches("\\d{8}") && r.nif.matches("(?i)" + nif + "[A-Z]"))) && // DNI sin letra
			  ! r.estado.equals("B") &&                           // ni canceladas
			  citasNoContiene(citas,r.citaVinculada.trim())       // ni vinculadas 
			) 
			{
				if( Colas.contieneCola(r.cola) ){
					citas.add(r);
					rEnc =  r;
				}
				else
					malas++;
			}
		}

		// solo en este caso porque si no le aparece en sala privada
		if( malas > 0 ) {
			DlgMensajeGenerico dlg = new DlgMensajeGenerico(null);
			dlg.setLinea1(Global.trad.valor("AtencionSala"));
			
			// solo aparecerá si tiene más servicios para solicitar
			if( citas.size() > 0 )
				dlg.setLinea2(Global.trad.valor("esteservicionosegestiona"));
			
			dlg.setLinea3(Global.trad.valor("acudaAlGestor"));

			dlg.centrarLineas( true, true, true);

			dlg.setVisible(true);
		}
		return rEnc;
	}


	/**
	 * Returns 1 for one blank single appointment, 2 for one blank multiple, 0 for one non-blank, 3
	 * for several rows and -1 for none.
	 */
	public int comprobarEstadoCitas(ArrayList<RegistroCandidatos> citas){

		if( citas.size() == 1 ){
			RegistroCandidatos rb = citas.get(0);
			
			// solo una cita y en estado neutro podrá ser colocada
			if( rb.esEstadoEnBlanco() ){
				
				if( rb.citaMultiple == 1 ) 
					return 1;
				
				// un conjunto de citas que no están todas sin procesar
				else
					return 2;
			}
			
			return 0;
		}
		
		// más de una cita -> exigir primero buscar solo una
		if( citas.size() > 1 ) return 3;
		
		return -1;
	}


	public ArrayList<RegistroCandidatos> buscarVinculados( String codigoCita, int id ){
	
		ArrayList<RegistroCandidatos> lista = new ArrayList<RegistroCandidatos>();
		for(RegistroCandidatos r:this.datos){
			// The row with the given id is left out.
			if( r.citaVinculada.equals(codigoCita) && r.id != id) 
				lista.add(r);
		}
		return lista;
	}


	public boolean algunoEnHora(ArrayList<RegistroCandidatos> citas){

		long ahora = (new Date()).getTime();

		for( RegistroCandidatos r : citas ) {

			// solo cuentan las citas en blanco, presentes o en estado X
			if( ! r.estado.equals(" ") && ! r.estado.equals("P") && ! r.estado.equals("X") )
				continue;

			// Uses the same in-time threshold (< 3) as primeroEnHora. A linked row in time makes
			// the whole group count, even when that row's own state would be skipped.
			if( Global.compruebaHoraCalculada(ahora, r.horaCita.getTime() ) < 3 )
				return true;

			// si no hay demasiada diferencia con la alguna cita de aquellas que vinculadas
			// se incluyen como acompañantes a todas las demás
			if( r.citaMultiple > 1 )	{
				ArrayList<RegistroCandidatos> vinculados = this.buscarVinculados(r.citaVinculada,r.id);
				for(RegistroCandidatos rv:vinculados){
					if( Global.compruebaHoraCalculada(ahora, rv.horaCita.getTime() ) < 3 )
						return true;
				}
			}
		}

		return false;
	}


	public void cambiaTurno(){
		if( conf.ignorarTurnos) return;
	
		// datos is rebuilt in datosTotal order, so call ordena() afterwards to sort by time.
		datos.clear();
		String turno = Global.mainForm.getTurno();
		for(RegistroCandidatos r:this.datosTotal){
			if( r.turno.equals(turno) ){
				datos.add(r);
			}
		}
	}


	public RegistroCandidatos nuevoRegistro(String reg){

		try {
			RegistroCandidatos r = new RegistroCandidatos();
			r.leerRegistroCompleto(reg);

			// A known id is re-read in place, so references held elsewhere see the new values. A
			// new row always goes to datosTotal, and to datos only when it belongs to the current
			// turno. Returns null on a parse error.
			RegistroCandidatos r2 = buscarPorId( r.id );
			if( r2 != null ){
				r = r2;
				r.leerRegistroCompleto(reg);
			} 
			else {
				datosTotal.add(r);
				if(conf.ignorarTurnos || r.turno.equals( Global.mainForm.getTurno() ) ){
					datos.add(r);
				}
			}

			return r;
		}
		catch(Exception exc){ exc.printStackTrace(); }

		return null;
	}


	public RegistroCandidatos modificaRegistro(String reg){

		try {
			// Never adds a row. For an unknown id it returns a detached record.
			RegistroCandidatos r = new RegistroCandidatos();
			r.leerRegistroCompleto(reg);

			RegistroCandidatos r2;
			if( (r2 = buscarPorIdSinMover( r.id ) ) != null ){
					r = r2;
					r.leerRegistroCompleto(reg);
			}

			return r;
		}
		catch(Exception Exc){ Exc.printStackTrace(); }

		return null;
	}

	/* devuelve el primer registro cuya cita está en hora y le calcula la hora */
	public RegistroCandidatos primeroEnHora(){
		try {
			RegistroCandidatos reg;
			long ahoraMismo = System.currentTimeMillis();
	
			// datos must be sorted by ordena() for the first match to be the earliest appointment.
			// Both calculated times are set on the returned row.
			for( Iterator<RegistroCandidatos> iterator = datos.iterator(); iterator.hasNext(); ) {
				reg = iterator.next();
				int r = Global.compruebaHoraCalculada( ahoraMismo, reg.horaCita.getTime() );
				if( r < 3 ) {
						reg.horaCalculada = Global.calcularHora( r, reg.horaCita, ahoraMismo ); 
						reg.horaCalculada2 = reg.horaCalculada; 
						return reg;
				}
			}
			return null;
		}catch(Exception e){
			return null;
		}
	}

}
