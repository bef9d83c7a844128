package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gestor.datos.RegistroCandidatos;
import gestor.datos.RegistroHuecos;
import gestor.datos.TablaCandidatos;
import gestor.datos.TablaColas;
import gestor.datos.TablaHuecos;
import gestor.utiles.Fecha;
import gestor.utiles.Global;

import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;

import org.junit.BeforeClass;
import org.junit.Test;

/** Mensajes del servidor: huecos, turno, cierre de colas, citas y hora. */
public class DatosServidorTest {

	static final TablaHuecos huecos = TablaHuecos.getTablaHuecos();

	@BeforeClass
	public static void arrancar() throws Exception {
		// los datos de stubs/ con huecos de C a +3, +6 (dos) y +9 minutos
		File datos = Files.createTempDirectory("datos").toFile();
		for (File f : new File("../stubs/datos-servidor").listFiles()) {
			Files.copy(f.toPath(), new File(datos, f.getName()).toPath());
		}
		Files.write(new File(datos, "huecos.txt").toPath(), "C|+3|1\nC|+6|2\nC|+9|1\n".getBytes());
		Kiosco.arrancarServidor(datos, Kiosco.puertoLibre());
		Kiosco.arrancarKiosco();
	}

	/** Horas distintas de los huecos de C (turno M) desde ahora, en orden. */
	static RegistroHuecos[] huecosDeC() {
		return huecos.buscarDisponibles("C", Fecha.ahora(), 24 * 60);
	}

	static String leer(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	@Test
	public void huecosMapasRangosOcupadosCargaYListado() {
		// 419: los 4 huecos, en 3 horas
		Kiosco.esperar(() -> huecos.recordsCount() == 4, 10000);
		RegistroHuecos[] c = huecosDeC();
		assertEquals(3, c.length);
		// 427: F toma los huecos de C
		Kiosco.mandar("427|F=C");
		Kiosco.esperar(() -> huecos.buscarRangoHuecos("F").equals("C"), 10000);
		assertEquals(3, huecos.buscarDisponibles("F", Fecha.ahora(), 24 * 60).length);
		// 417: se quitan tantos huecos como dice, también por el rango
		Timestamp t6 = c[1].horaCita;
		Kiosco.mandar("417|F|" + t6 + "|1");
		Kiosco.esperar(() -> huecos.recordsCount() == 3, 10000);
		assertTrue(huecos.sigueDisponible("C", t6));
		Kiosco.mandar("417|C|" + t6 + "|1");
		Kiosco.esperar(() -> huecos.recordsCount() == 2, 10000);
		assertFalse(huecos.sigueDisponible("C", t6));
		// 409: cada carga terminada con FIN_REGISTROS sustituye a la anterior y queda ordenada
		Timestamp t3 = c[0].horaCita, t9 = c[2].horaCita;
		Kiosco.mandar("409|1|" + t3 + "|C|M");
		Kiosco.mandar("409|FIN_REGISTROS");
		Kiosco.mandar("409|2|" + t9 + "|C|M");
		Kiosco.mandar("409|3|" + t3 + "|C|M");
		Kiosco.mandar("409|FIN_REGISTROS");
		Kiosco.esperar(() -> huecos.cargada && huecos.recordsCount() == 2, 10000);
		// 423: listado de la tabla en logs/ListadoHuecos.log
		File listado = new File("logs/ListadoHuecos.log");
		listado.delete();
		Kiosco.mandar("423");
		String ultimo = "2|" + t9 + "|C|M";
		Kiosco.esperar(() -> leer(listado).contains(ultimo), 10000);
		String texto = leer(listado);
		assertTrue(texto, texto.startsWith("Huecos a "));
		assertTrue(texto, texto.indexOf("3|" + t3 + "|C|M") < texto.indexOf(ultimo));
	}

	@Test
	public void cambioDeTurnoFiltraCandidatosYHuecos() {
		TablaCandidatos candidatos = TablaCandidatos.getTablaCandidatos();
		Kiosco.esperar(() -> candidatos.recordsCount() >= 8 && huecosDeC() != null, 10000);
		int n = candidatos.recordsCount();
		Kiosco.mandar("410|T");
		Kiosco.esperar(() -> "T".equals(Global.mainForm.getTurno()), 10000);
		assertEquals(0, candidatos.recordsCount());
		assertNull(huecosDeC());
		Kiosco.mandar("410|M");
		Kiosco.esperar(() -> candidatos.recordsCount() == n, 10000);
		assertNotNull(huecosDeC());
	}

	@Test
	public void cierreDeColaAvisaAlPulsarla() {
		Kiosco.mandar("415|A|si|Cerrado por obras");
		Kiosco.esperar(() -> TablaColas.getTablaColas().buscar("A").cerrada, 10000);
		Kiosco.pulsar(Global.panel, "Información y trámites");
		DlgAsesores aviso = Kiosco.ventana(DlgAsesores.class);
		assertTrue(Kiosco.textos(aviso), Kiosco.textos(aviso).contains("Cerrado por obras"));
		Kiosco.pulsar(aviso, "Aceptar");
		Kiosco.esperar(() -> !aviso.isShowing(), 10000);
		// sin los tres campos no cambia nada; con otro valor que "si" se abre
		Kiosco.mandar("415|B|si");
		Kiosco.mandar("415|A|no|");
		Kiosco.esperar(() -> !TablaColas.getTablaColas().buscar("A").cerrada, 10000);
		assertFalse(TablaColas.getTablaColas().buscar("B").cerrada);
	}

	@Test
	public void citasNuevasYModificadas() {
		TablaCandidatos candidatos = TablaCandidatos.getTablaCandidatos();
		Kiosco.esperar(() -> candidatos.getRegistro(1) != null, 10000);
		int n = candidatos.recordsCount();
		RegistroCandidatos r = candidatos.getRegistro(1);
		String[] campos = Global.split(r.toString() + "|||", '|');
		// 406 cambia el registro en su sitio; de un id que no está no añade nada
		campos[4] = "B";
		String id = campos[0];
		campos[0] = "99";
		Kiosco.mandar("406|" + String.join("|", campos));
		campos[0] = id;
		Kiosco.mandar("406|" + String.join("|", campos));
		Kiosco.esperar(() -> r.estado.equals("B"), 10000);
		assertNull(candidatos.getRegistro(99));
		campos[0] = "99";
		// 405 de otro gestor: se añade sin sacar ticket
		campos[4] = "P";
		Kiosco.mandar("405|7|" + String.join("|", campos));
		Kiosco.esperar(() -> candidatos.getRegistro(99) != null, 10000);
		assertEquals(n + 1, candidatos.recordsCount());
		assertFalse(Kiosco.visible(DlgTicketVisual.class));
	}

	@Test
	public void respondeLaHora() {
		Kiosco.mandar("426");
		String r = Kiosco.recibido("426|");
		assertTrue(r, r.matches("426\\|.* \\d{4}\\|Tactil"));
	}
}
