/*
 * Starts the test server and the kiosk once for the class, then checks that startup registers the
 * kiosk, loads configuration, translations and queues, and fetches the candidate table.
 */
package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gestor.datos.TablaCandidatos;
import gestor.datos.TablaColas;
import gestor.utiles.Global;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Arranque: configuración, traducciones, conexión y carga de datos del servidor. */
public class ArranqueTest {

	@BeforeClass
	public static void arrancar() throws Exception {
		// The server starts first because the kiosk is then started against its port.
		Kiosco.arrancarServidor();
		// Con el estado de una impresora CUSTOM, cuya biblioteca no hay aquí
		Kiosco.arrancarKiosco(Kiosco.puerto, c -> c.comprobarImpresora = c.esImpresoraCUSTOM = true);
	}

	@Test
	public void conectaYCargaColasYCitas() throws Exception {
		Main m = Global.mainForm;
		// The 401 message must carry "Tactil|1" after its first four characters.
		assertEquals("Tactil|1", Kiosco.recibido("401|").substring(4));
		assertEquals(1, m.numeroGestor);
		assertEquals("M", m.getTurno());
		assertEquals(10 * 60000, m.conf.margenRetraso);
		assertEquals(15 * 60000, m.conf.margenPenalizacion);
		assertTrue(m.gestionHuecos);
		assertEquals("Más servicios", Global.trad.valor("masServicios"));
		for (String cola : new String[] { "A", "B", "C", "D", "E" }) {
			assertTrue(cola, TablaColas.getTablaColas().contieneCola(cola));
		}
		assertTrue(TablaColas.getTablaColas().buscar("D").cerrada);
		// The configuration requests printer checking, yet the flag must read false.
		assertFalse("sin la biblioteca no se vigila la impresora", Global.comprobarImpresora);
		// Candidates arrive after startup, so the test polls up to 10 seconds for 8 records.
		Kiosco.esperar(() -> TablaCandidatos.getTablaCandidatos().recordsCount() == 8, 10000);
		String lista = new String(Files.readAllBytes(new File("ListaDeColas.txt").toPath()), "UTF-8");
		assertTrue(lista, lista.contains("Registro de documentos"));
	}
}
