/*
 * Tests TablaCandidatos, the appointment table, against a Main built once on the Swing thread,
 * with queues A and B registered as the ones this station handles. cita() feeds each appointment
 * as a pipe-separated line whose times are all now plus some minutes, so on-time checks move with
 * the clock. Tests share the Configuracion singleton and the private turno of Global.mainForm;
 * @Before puts these back to morning with IgnorarTurnos off and gives each test a new table.
 */
package gestor.datos;

import static org.junit.Assert.*;

import gestor.Configuracion;
import gestor.DlgMensajeGenerico;
import gestor.Main;
import gestor.utiles.Global;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Citas de un NIF, su estado, el turno y la llegada en hora. */
public class TablaCandidatosTest {

	static final Configuracion conf = Configuracion.instanciaUnica();
	TablaCandidatos t;

	/** El Main lee la configuración de target/; este puesto maneja las colas A y B. */
	@BeforeClass
	public static void puestoConColasAyB() throws Exception {
		SwingUtilities.invokeAndWait(Main::new);
		TablaColas.getTablaColas().nuevoRegistro("1|A|Información|0|0|1|-|0|0|-|-|Sala 1|-|-|0|0|-| ");
		TablaColas.getTablaColas().nuevoRegistro("2|B|Registro|0|0|1|-|0|0|-|-|Sala 1|-|-|1|0|-| ");
		// Both margins are in milliseconds (600000 and 900000), so an appointment up to 25 minutes
		// late still counts and one 26 minutes late does not.
		conf.margenRetraso = 10 * 60000;
		conf.margenPenalizacion = 15 * 60000;
	}

	@Before
	public void tablaNueva() throws Exception {
		// soloLasCitasDelTurnoSalvoIgnorarTurnos switches to T and turns IgnorarTurnos on, so both
		// are reset before each test.
		turno("M");
		conf.ignorarTurnos = false;
		t = new TablaCandidatos();
	}

	static void turno(String turno) throws Exception {
		Field f = Main.class.getDeclaredField("turno");
		f.setAccessible(true);
		f.set(Global.mainForm, turno);
	}

	/** Cita a la hora de ahora más los minutos, en la tabla por nuevoRegistro. */
	RegistroCandidatos cita(int id, String nif, String estado, String cola, String vinculada, int multiple,
			String turno, int minutos) {
		Timestamp h = new Timestamp(System.currentTimeMillis() + minutos * 60000L);
		// Field order as built here: id, NIF, a fixed N, estado in fifth place, turno tenth,
		// citaMultiple eleventh, then queue and linked group further on. Every time field gets h
		// in Timestamp's text form.
		return t.nuevoRegistro(id + "|" + nif + "|N|" + h + "|" + estado + "|" + h + "|" + h + "|" + h + "|" + h + "|"
				+ turno + "|" + multiple + "| |" + cola + "| |" + h + "| |" + vinculada + "| | | |" + h);
	}

	@Test
	public void unaCitaPorGrupoVinculadoSinAnuladas() {
		RegistroCandidatos suelta = cita(1, "12345678Z", " ", "A", "", 1, "M", 0);
		// Appointments 2 and 3 share group V1 with citaMultiple 2, so only the first is expected
		// in the result. Appointment 4 is left out by its estado B, and 5 by its NIF.
		RegistroCandidatos grupo = cita(2, "12345678Z", " ", "A", "V1", 2, "M", 0);
		cita(3, "12345678Z", " ", "B", "V1", 2, "M", 0);
		cita(4, "12345678Z", "B", "A", " ", 1, "M", 0);
		cita(5, "87654321X", " ", "B", " ", 1, "M", 0);
		RegistroCandidatos otraSuelta = cita(6, "12345678Z", "P", "B", "", 1, "M", 0);
		ArrayList<RegistroCandidatos> citas = new ArrayList<>();
		// A lower-case letter still matches, and the returned record is the last one put in citas.
		assertSame(otraSuelta, t.buscarTodosConNif("12345678z", citas));
		assertEquals(Arrays.asList(suelta, grupo, otraSuelta), citas);
		assertEquals(0, t.malas);
		// Un DNI sin su letra, como lo busca el teclado
		citas.clear();
		assertSame(otraSuelta, t.buscarTodosConNif("12345678", citas));
		assertEquals(3, citas.size());
	}

	@Test
	public void colaQueNoManejaElPuestoCuentaEnMalasYAvisa() throws Exception {
		cita(1, "11111111H", " ", "Z", " ", 1, "M", 0);
		RegistroCandidatos buena = cita(2, "11111111H", " ", "A", " ", 1, "M", 0);
		cita(3, "22222222J", " ", "Z", " ", 1, "M", 0);
		String otros = Global.trad.valor("esteservicionosegestiona");

		ArrayList<RegistroCandidatos> citas = new ArrayList<>();
		// Goes through buscarConAviso because the search opens a modal notice. That notice adds a
		// second line only when the NIF also has an appointment in a handled queue.
		List<String> aviso = buscarConAviso("11111111H", citas);
		assertEquals(Arrays.asList(buena), citas);
		assertEquals(1, t.malas);
		assertTrue(aviso.toString(), aviso.contains(Global.trad.valor("AtencionSala")) && aviso.contains(otros));

		citas.clear();
		aviso = buscarConAviso("22222222J", citas);
		assertTrue(citas.isEmpty());
		// 1 again, not 2: the count starts over on each search.
		assertEquals(1, t.malas);
		assertFalse("sin más servicios no hay segunda línea", aviso.contains(otros));
	}

	/** Busca en el hilo de Swing; lee los textos del aviso modal y lo cierra con su botón. */
	List<String> buscarConAviso(String nif, ArrayList<RegistroCandidatos> citas) throws Exception {
		CountDownLatch fin = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			t.buscarTodosConNif(nif, citas);
			fin.countDown();
		});
		List<String> textos = new ArrayList<>();
		// Checks every 20 ms, at most 500 times (about 10 seconds), until some label text has been
		// read.
		for (int i = 0; i < 500 && textos.isEmpty(); i++) {
			Thread.sleep(20);
			// This can run while the modal dialog is open, because a modal dialog keeps
			// dispatching Swing events.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof DlgMensajeGenerico && w.isShowing()) {
						leerYCerrar(w, textos);
					}
				}
			});
		}
		assertTrue(fin.await(10, TimeUnit.SECONDS));
		return textos;
	}

	static void leerYCerrar(Container c, List<String> textos) {
		for (Component h : c.getComponents()) {
			if (h instanceof JLabel) {
				textos.add(((JLabel) h).getText());
			} else if (h instanceof AbstractButton) {
				// The click is queued, so every label is read before the dialog closes and the
				// search call returns.
				SwingUtilities.invokeLater(((AbstractButton) h)::doClick);
			} else if (h instanceof Container) {
				leerYCerrar((Container) h, textos);
			}
		}
	}

	@Test
	public void estadoDeLasCitasEncontradas() {
		ArrayList<RegistroCandidatos> citas = new ArrayList<>();
		// Expected codes: -1 for none, 1 for one single appointment with blank estado, 2 for one
		// in a linked group, 0 for one with estado P, and 3 for two.
		assertEquals(-1, t.comprobarEstadoCitas(citas));
		citas.add(cita(1, "1", " ", "A", " ", 1, "M", 0));
		assertEquals(1, t.comprobarEstadoCitas(citas));
		citas.set(0, cita(2, "1", "", "A", "V2", 2, "M", 0));
		assertEquals(2, t.comprobarEstadoCitas(citas));
		citas.set(0, cita(3, "1", "P", "A", " ", 1, "M", 0));
		assertEquals(0, t.comprobarEstadoCitas(citas));
		citas.add(citas.get(0));
		assertEquals(3, t.comprobarEstadoCitas(citas));
	}

	@Test
	public void soloLasCitasDelTurnoSalvoIgnorarTurnos() throws Exception {
		RegistroCandidatos manana = cita(1, "1", " ", "A", " ", 1, "M", 0);
		cita(2, "1", " ", "A", " ", 1, "T", 0);
		assertEquals(1, t.recordsCount());
		assertNull(t.getRegistro(2));
		assertSame("un id conocido se relee en el mismo objeto", manana, cita(1, "1", "P", "A", " ", 1, "M", 0));
		assertEquals("P", manana.estado);
		assertEquals(1, t.recordsCount());
		// Re-read while still on M, so after the switch to T the table must hold it exactly once.
		cita(2, "1", "P", "A", " ", 1, "T", 0);

		turno("T");
		t.cambiaTurno();
		assertEquals("la de otro turno releída no se duplica", 1, t.recordsCount());
		assertNotNull(t.getRegistro(2));

		conf.ignorarTurnos = true;
		turno("M");
		t.cambiaTurno();
		// Appointment 1 was dropped at the change to T. With IgnorarTurnos on, it stays out after
		// switching back to M.
		assertNull("con IgnorarTurnos no se filtra de nuevo", t.getRegistro(1));
	}

	@Test
	public void algunoEnHoraPorEstadoMargenYVinculadas() {
		assertFalse("atendida", t.algunoEnHora(lista(cita(1, "1", "F", "A", " ", 1, "M", 0))));
		assertFalse("fuera de margen", t.algunoEnHora(lista(cita(2, "1", " ", "A", " ", 1, "M", -26))));
		assertTrue("con penalización", t.algunoEnHora(lista(cita(3, "1", "X", "A", " ", 1, "M", -20))));
		assertTrue("antes de la hora", t.algunoEnHora(lista(cita(4, "1", "P", "A", " ", 1, "M", 60))));

		RegistroCandidatos tarde = cita(5, "1", " ", "A", "V5", 2, "M", -60);
		// Same group V5 under another NIF, with estado F but on time. The next assertion expects
		// it to make the late appointment count.
		cita(6, "2", "F", "A", "V5", 2, "M", 0);
		assertTrue("una vinculada en hora arrastra al grupo", t.algunoEnHora(lista(tarde)));
		// With citaMultiple 1 the group is no longer consulted, so only its own time, 60 minutes
		// late, decides.
		tarde.citaMultiple = 1;
		assertFalse(t.algunoEnHora(lista(tarde)));
	}

	static ArrayList<RegistroCandidatos> lista(RegistroCandidatos r) {
		return new ArrayList<>(Arrays.asList(r));
	}
}
