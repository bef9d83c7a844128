/*
 * Tests Global.split, which keeps empty fields, and the arrival check. compruebaHoraCalculada
 * classifies an arrival against the appointment time using the two margins, and calcularHora gives
 * the time to use for each class.
 */
package gestor.utiles;

import static org.junit.Assert.*;

import gestor.Configuracion;

import java.sql.Timestamp;

import org.junit.Test;

/** Reglas de Global: división de mensajes y llegada a la hora de la cita. */
public class GlobalTest {

	static final long MIN = 60000;

	@Test
	public void splitConservaLosCamposVaciosTambienLosDelFinal() {
		assertArrayEquals(new String[] { "a", "", "b", "" }, Global.split("a||b|", '|'));
		assertArrayEquals(new String[] { "" }, Global.split("", '|'));
	}

	@Test
	public void llegadaEnHoraConRetrasoConPenalizacionYFueraDeHora() {
		Configuracion conf = Configuracion.instanciaUnica();
		conf.margenRetraso = 10 * MIN;
		conf.margenPenalizacion = 15 * MIN;
		long cita = 1_000_000_000L;
		// Cada margen incluye su límite.
		assertEquals(0, Global.compruebaHoraCalculada(cita - 1, cita));
		assertEquals(0, Global.compruebaHoraCalculada(cita, cita));
		assertEquals(1, Global.compruebaHoraCalculada(cita + 1, cita));
		assertEquals(1, Global.compruebaHoraCalculada(cita + 10 * MIN, cita));
		assertEquals(2, Global.compruebaHoraCalculada(cita + 10 * MIN + 1, cita));
		assertEquals(2, Global.compruebaHoraCalculada(cita + 25 * MIN, cita));
		assertEquals(3, Global.compruebaHoraCalculada(cita + 25 * MIN + 1, cita));

		Timestamp hora = new Timestamp(cita);
		long ahora = cita + 12 * MIN;
		// With the arrival 12 minutes late, classes 0 and 3 keep the appointment time and class 1
		// uses the arrival time. Class 2 adds the 15-minute penalty to the arrival, giving the
		// appointment plus 27 minutes.
		assertEquals(hora, Global.calcularHora(0, hora, ahora));
		assertEquals(new Timestamp(ahora), Global.calcularHora(1, hora, ahora));
		assertEquals(new Timestamp(ahora + 15 * MIN), Global.calcularHora(2, hora, ahora));
		assertEquals(hora, Global.calcularHora(3, hora, ahora));
	}
}
