package gestor.utiles;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Horas y fechas de los registros.
 */
public class Fecha {

	/**
	 * Hora vacía de los registros.
	 */
	public static final Timestamp TimestampNulo = new Timestamp(0);

	public static Timestamp horaNula() {
		return new Timestamp(0);
	}

	public static Timestamp ahora() {
		return new Timestamp(System.currentTimeMillis());
	}

	public static String formatoHoraHM(Date fecha) {
		return new SimpleDateFormat("HH:mm").format(fecha);
	}

	public static String formatoHoraHMS(Date fecha) {
		return new SimpleDateFormat("HH:mm:ss").format(fecha);
	}

	/**
	 * "HH:mm" de hoy. Un texto vacío o erróneo da una hora pasada.
	 */
	public static Date parseFecha(String hora) {
		try {
			String[] hm = hora.trim().split(":");
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
			cal.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTime();
		} catch (Exception exc) {
			return new Date(0);
		}
	}
}
