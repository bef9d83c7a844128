/*
 * Keeps the single in-memory list of queues this station handles, keeping only queues whose
 * waiting room appears in the comma-separated SalasValidas setting. A reload runs
 * marcarTodosNoActualizados, then nuevoRegistro for each row, then borrarNoActualizados to drop
 * queues that did not arrive. nuevoRegistro also records each accepted code in misColas, which
 * contieneCola reads. borrarNoActualizados does not remove those codes.
 */
package gestor.datos;

import gestor.utiles.Global;

import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;

public class TablaColas implements Iterable<RegistroCola> {

	protected ArrayList<RegistroCola> datos = new ArrayList<RegistroCola>();
	private static TablaColas yo = null;

	public String colaProfesional;

	// son las colas que maneja el puesto
	private final Hashtable misColas = new Hashtable();
	private final String [] salasValidas;

	/* LA FORMA DE ACCEDER A LA UNICA INSTANCIA DE ESTE OBJETO*/
    public static TablaColas getTablaColas() {
        if (yo == null) {
            yo = new TablaColas();
        }
        return yo;
    }

    protected TablaColas(){
		// Global.mainForm must already be set before the first getTablaColas call. For example
		// "Sala1,Sala2" gives two entries.
		salasValidas = Global.mainForm.conf.SalasValidas.split(",");
	}

	public boolean contieneSala( String sala ){
		// "Vacio" admite cualquier sala
		if (salasValidas[0].equalsIgnoreCase("Vacio")) return true;

		int n = salasValidas.length;

		for(int i=0;i<n;i++)
			if( salasValidas[i].equalsIgnoreCase( sala ) )
				return true;

		return false;
	}

	public boolean contieneCola( String cola ){
		return misColas.containsKey( cola );
	}

    /* borra en memoria aquellos que aún no llegaron en la última carga */
    public void borrarNoActualizados() {
        // metemos en este vector temporal para evitar excepciones por borrar en un iterador
        ArrayList<RegistroCola> borrables = new ArrayList<RegistroCola>();
        for (RegistroCola r : datos) {
            if (!r.actualizado) {
                borrables.add(r);
            }
        }

        for (RegistroCola r : borrables) {
            datos.remove(r);
        }
    }

    public void marcarTodosNoActualizados() {
        for (RegistroCola r : datos) {
            r.actualizado = false;
        }
    }


	/* carga todos los registros */
	public RegistroCola nuevoRegistro(String reg) {
		try {
			RegistroCola r = new RegistroCola();
			r.leerRegistroCompleto(reg);

			// Rows whose waiting room is not accepted return null and are neither stored nor
			// registered.
			if( ! contieneSala( r.textoSalaEspera ) )
				return null;

			misColas.put( r.cola, r.cola );
			// An existing record with the same id is replaced in place, so its list position is
			// kept. The flag is then set on the new object, which is the one now in the list.
			if( ! modificaRegistro(r) )
				datos.add(r);

			r.actualizado=true;
			return r;
		}
		catch(Exception exc) { exc.printStackTrace(); }
		return null;
	}

	/* ordena por nombre las colas */
    public void ordenar(){
    	Collections.sort(datos);
    }

    /* guarda en un fichero las colas que llegaron */
    public void guardarFichero(){
		PrintWriter pw;
		try {
			// The file is written to the working directory and overwritten each time. Write errors
			// are silently ignored.
			pw = new PrintWriter(new FileOutputStream("ListaDeColas.txt",false));
			for(RegistroCola cola:datos){
				StringBuilder sb= new StringBuilder();
				sb.append(cola.cola).append("\t");
				// The description is left-aligned and padded to 40 characters. For example, an
				// 8-character description is followed by 32 spaces.
				sb.append( String.format("%1$-40s",cola.descripcion ) ).append("  ");
				sb.append("activa=").append(cola.activa).append("\t");
				sb.append("citaPrevia=").append(cola.citaPrevia);
				pw.println( sb.toString() );
			}
			pw.close();
		} 
		catch(Exception e) {
			
		}
    }

    /* actualiza el registro con el ID especificado */
    public boolean modificaRegistro(RegistroCola r) {

        try {
            int n = datos.size();
            for (int i = 0; i < n; i++) {
                RegistroCola rb = datos.get(i);
                if (rb.id == r.id) {
                    datos.set(i, r);
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    public RegistroCola buscar(String cola) {
        for (RegistroCola rb : datos) {
            // The match ignores case, whereas contieneCola needs an exact key.
            if (rb.cola.equalsIgnoreCase(cola)) {
                return rb;
            }
        }

        return null;
    }

    public Iterator<RegistroCola> iterator() {
        return datos.iterator();
    }

    public boolean esProfesional(String cola) {
        return false;
    }

    public boolean ExisteColaDeCitaPrevia() {
        for (int i = 0, n = datos.size(); i < n; i++) {
            RegistroCola rb = datos.get(i);
            // A queue counts only when it is both an appointment queue and active.
            if (rb.citaPrevia && rb.activa) {
                return true;
            }
        }
        return false;
    }

	public boolean ExisteColaDeProfesionales() {
		return false;
	}

	public boolean TieneCitaPrevia(String cola) {
		RegistroCola reg = buscar(cola);
        return ( (reg != null) && reg.citaPrevia );
	}

}
