package gestor.datos;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;

/**
 * Appends text lines to a file inside directory path. While a stream opened by abrir() is open,
 * until cerrar(), aligerar() leaves the file alone.
 */
public class LogGenerico {

	PrintStream salida = null;
	String path;
	String fichero;
	String contenido;
	File file;

	public LogGenerico(String nombreFichero, String contenido) {
    	this("logs", nombreFichero, contenido);
	}

	public LogGenerico(String path, String nombreFichero, String contenido) {
	    this.fichero = nombreFichero;
	    this.contenido = contenido;
	    this.path = path;

	    comprobarDirectorio();
	    file  = new File(path,fichero);
	}


	final void comprobarDirectorio() {
	    // The directory is resolved against "." while the file uses path directly. For a relative
	    // path both point to the same place. mkdir creates only the last level, and its result is
	    // ignored.
	    File dir = new File(".",path);
	    dir.mkdir();
	}

	public boolean noExiste() {
		return !file.exists();
	}

	/* abre, escribe una línea y cierra */
	public void escribir(String linea) {
		try {
			// Opening in append mode and closing on every call puts each line on disk at once.
			// This costs more per line than abrir() plus escribirRapido().
			salida = new PrintStream(new FileOutputStream(file,true));
			salida.println(linea);
			salida.close();
			salida = null;
		}
		catch(Exception e)
		{
		}	
	}

	/* abre el fichero para escrituras rápidas */
	public void abrir() {
		try {
			salida = new PrintStream(new FileOutputStream(file,true));
		}
		catch(Exception e)
		{
		}	
	}

	/**
	 * Without a successful abrir() the line is dropped silently.
	 */
	public void escribirRapido(String linea) {
		if(salida!=null)
			salida.println(linea);
	}

	public void cerrar() {
		if(salida!=null)
			salida.close();
		salida = null;
	}


	/**
	 * Example: maxK=100, minK=20. Once the file reaches 102400 bytes, roughly its last 20480
	 * characters are kept, starting at the first whole line.
	 */
	public void aligerar(int maxK, int minK) {
		// no está a medias
		if( salida != null ) return;

		int maximo = maxK * 1024;
		int minimo = minK * 1024;

		// lo logs son pequeños
		if( file.length() < maximo ) return;

		try{
			// renombra a un fichero temporal
			File copia = new File("temporalParaCopia");
			// The result of renameTo is not checked. The temporary name is fixed and relative to
			// the working directory.
			file.renameTo(copia);

			BufferedReader bread = new BufferedReader(new FileReader(copia));
			
			// skip counts characters, not bytes. For a single-byte encoding the two are the same.
			bread.skip(copia.length()-minimo);
			
			// descarta la línea que ha quedado cortada
			bread.readLine();

			File nuevo = new File(path,fichero);

			// false truncates, so the log is recreated holding only the kept tail.
			PrintStream rescatado = new PrintStream(new FileOutputStream(nuevo,false));

			String linea="";
			while( (linea=bread.readLine())!=null)
				rescatado.println(linea);

			rescatado.close();
			bread.close();

			copia.delete();
			
		}catch(Exception e){
			// cuando no se puede hacer nada....
		}
	}

}
