package gestor.datos;

import static org.junit.Assert.*;

import gestor.Main;
import gestor.utiles.Global;

import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Huecos libres de cita: carga por bloques, ventana de búsqueda, bajas y rangos de colas. */
public class TablaHuecosTest {

	final TablaHuecos t = new TablaHuecos();

	/** buscarDisponibles filtra por el turno del Main, que se lee de la configuración de target/. */
	@BeforeClass
	public static void mainEnTurnoDeManana() throws Exception {
		SwingUtilities.invokeAndWait(Main::new);
		Field turno = Main.class.getDeclaredField("turno");
		turno.setAccessible(true);
		turno.set(Global.mainForm, "M");
	}

	static Timestamp hoy(int minutos) {
		long medianoche = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return new Timestamp(medianoche + minutos * 60000L);
	}

	static Timestamp[] horas(RegistroHuecos[] rs) {
		return Arrays.stream(rs).map(r -> r.horaCita).toArray(Timestamp[]::new);
	}

	@Test
	public void bloquesDeSeisCifrasSonMinutoDelDiaYCuantos() {
		// 09:10 x2, un bloque erróneo que se salta, 09:00 x1 y un resto corto.
		t.incorporarCitas("A", "M", "055002abcd01054001123");
		RegistroHuecos primero = t.datos.get(0);
		assertEquals("A M", primero.cola + " " + primero.turno);
		assertArrayEquals(new Timestamp[] { hoy(540), hoy(550), hoy(550) }, horas(t.datos.toArray(new RegistroHuecos[0])));
	}

	@Test
	public void ventanaDesdeElPrimerHuecoALaHoraOPosteriorMasElMargen() {
		assertNull("tabla vacía", t.buscarDisponibles("A", hoy(0), 15));
		t.incorporarCitas("A", "M", "054001055002056501056601");
		t.incorporarCitas("A", "T", "055501");
		t.incorporarCitas("B", "M", "055501");
		// Desde 09:10 inclusive con 15 minutos: 09:10 (una vez) y 09:25; no 09:00, ni 09:26, ni
		// el de 09:15 de la tarde ni el de otra cola.
		assertArrayEquals(new Timestamp[] { hoy(550), hoy(565) }, horas(t.buscarDisponibles("A", hoy(550), 15)));
		// La ventana se abre en el primer hueco tras la hora, no en la hora pedida.
		assertArrayEquals(new Timestamp[] { hoy(565), hoy(566) }, horas(t.buscarDisponibles("A", hoy(551), 1)));
		assertNull(t.buscarDisponibles("A", hoy(567), 60));
	}

	@Test
	public void eliminarQuitaLosNIndicados() {
		t.incorporarCitas("A", "M", "054003060001");
		t.eliminar("A|" + hoy(540) + "|2");
		assertEquals(2, t.recordsCount());
		assertTrue(t.sigueDisponible("A", hoy(540)));
		t.eliminar("A|" + hoy(540));
		t.eliminar("A|09:00|1");
		assertEquals("mensajes incompletos o erróneos no quitan nada", 2, t.recordsCount());
		t.eliminar("A|" + hoy(540) + "|1");
		assertFalse(t.sigueDisponible("A", hoy(540)));
		assertTrue(t.sigueDisponible("A", hoy(600)));
	}

	@Test
	public void unaColaDeRangoUsaLosHuecosDeOtra() {
		t.cargarRangoHuecos("C=A|malo|D=B");
		assertEquals("A", t.buscarRangoHuecos("C"));
		assertEquals("malo", t.buscarRangoHuecos("malo"));
		assertEquals("E", t.buscarRangoHuecos("E"));
		t.incorporarCitas("A", "M", "054002");
		assertArrayEquals(new Timestamp[] { hoy(540) }, horas(t.buscarDisponibles("C", hoy(500), 0)));
		t.eliminar("C|" + hoy(540) + "|1");
		assertEquals(1, t.recordsCount());
		t.cargarRangoHuecos("D=B");
		assertEquals("una carga nueva borra los rangos anteriores", "C", t.buscarRangoHuecos("C"));
	}
}
