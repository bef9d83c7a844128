package gestor.utiles;

import gestor.GestorIdiomas;
import gestor.Main;
import gestor.PanelTactil;
import gestor.Configuracion;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * Objetos compartidos por toda la aplicación y funciones de uso general.
 */
public class Global {

	public static Main mainForm;
	public static PanelTactil panel;
	public static AlmacenStrings trad;
	public static GestorIdiomas gestorIdiomas;
	public static GeneradorAyuda generadorAyuda;
	/**
	 * Se activa cuando se ha podido cargar el monitor de la impresora.
	 */
	public static boolean comprobarImpresora = false;

	/**
	 * Divide el texto por el separador conservando los campos vacíos, también los del final:
	 * "a||b|" da "a", "", "b", "".
	 */
	public static String[] split(String texto, char separador) {
		ArrayList<String> campos = new ArrayList<String>();
		int inicio = 0;
		int pos;
		while ((pos = texto.indexOf(separador, inicio)) >= 0) {
			campos.add(texto.substring(inicio, pos));
			inicio = pos + 1;
		}
		campos.add(texto.substring(inicio));
		return campos.toArray(new String[campos.size()]);
	}

	/**
	 * Entero del texto; 0 si es nulo o no es un número.
	 */
	public static int nz(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception exc) {
			return 0;
		}
	}

	public static boolean stob(String s) {
		if (s == null) {
			return false;
		}
		s = s.trim();
		return s.equals("1") || s.equalsIgnoreCase("si") || s.equalsIgnoreCase("true");
	}

	/**
	 * Quita las etiquetas html de un texto: los saltos de línea pasan a ser espacios.
	 */
	public static String limpiaHtml(String texto) {
		if (texto == null) {
			return "";
		}
		String s = texto.replaceAll("(?i)<br\\s*/?>", " ");
		s = s.replaceAll("<[^>]*>", "");
		return s.trim();
	}

	/**
	 * Compara la hora de llegada con la de la cita: 0 en hora, 1 con retraso dentro de
	 * margenRetraso, 2 dentro de margenRetraso + margenPenalizacion, 3 fuera de hora.
	 */
	public static int compruebaHoraCalculada(long ahora, long horaCita) {
		Configuracion conf = Configuracion.instanciaUnica();
		long retraso = ahora - horaCita;
		if (retraso <= 0) {
			return 0;
		}
		if (retraso <= conf.margenRetraso) {
			return 1;
		}
		if (retraso <= conf.margenRetraso + conf.margenPenalizacion) {
			return 2;
		}
		return 3;
	}

	/**
	 * Hora calculada según el resultado de compruebaHoraCalculada: la de la cita, ahora, o ahora
	 * más la penalización.
	 */
	public static Timestamp calcularHora(int r, Timestamp horaCita, long ahora) {
		if (r == 1) {
			return new Timestamp(ahora);
		} else if (r == 2) {
			return new Timestamp(ahora + Configuracion.instanciaUnica().margenPenalizacion);
		}
		return horaCita;
	}

	/**
	 * Borra los ficheros de la carpeta cuyo nombre empieza por el prefijo y que tienen más de los
	 * días indicados.
	 */
	public static void borrarLogsAntiguos(String carpeta, String prefijo, int dias) {
		File[] ficheros = new File(carpeta).listFiles();
		if (ficheros == null) {
			return;
		}
		long limite = System.currentTimeMillis() - dias * 24L * 60 * 60 * 1000;
		for (File f : ficheros) {
			if (f.getName().startsWith(prefijo) && f.lastModified() < limite) {
				f.delete();
			}
		}
	}

	/**
	 * Número principal de la versión del sistema operativo.
	 */
	public static int versionSO() {
		return nz(System.getProperty("os.version", "0").split("\\.")[0]);
	}
}
