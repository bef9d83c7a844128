/*
 * Sends the running kiosk a new queue list through the simulated server's console. It checks that
 * queues missing from the list are dropped and that ListaDeColas.txt is rewritten. It also checks
 * that candidates are requested again while the same panel object stays in Global.panel.
 */
package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import gestor.datos.TablaColas;
import gestor.datos.TablaHuecos;
import gestor.utiles.Global;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/** Nueva lista de colas del servidor con el autoservicio ya en marcha. */
public class RecargaColasTest {

	@BeforeClass
	public static void arrancar() throws Exception {
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco();
	}

	/**
	 * Counts the 411 messages the server received. The first is sent at start-up and a second one
	 * after the list is reloaded.
	 */
	static long pedidasDeCandidatos() {
		synchronized (Kiosco.lineas) {
			return Kiosco.lineas.stream().filter(l -> l.contains(" <- ") && l.contains("] 411|")).count();
		}
	}

	@Test
	public void lasColasQueNoLleganSeQuitanYSeGuardaLaLista() throws Exception {
		TablaColas colas = TablaColas.getTablaColas();
		Kiosco.esperar(() -> pedidasDeCandidatos() == 1, 10000);
		PanelTactil panel = Global.panel;
		// "114" opens the list, each 404 line is one queue, and "404|FIN_REGISTROS" closes it.
		// Only A and B are sent, so C, D and E must disappear.
		Kiosco.mandar("114");
		Kiosco.mandar("404|1|A|Información nueva|0|0|1|-|0|0|-|-|Sala 1|-|-|0|0|-| ");
		Kiosco.mandar("404|2|B|Registro de documentos|0|0|1|-|0|0|-|-|Sala 1|-|-|1|0|-| ");
		Kiosco.mandar("404|FIN_REGISTROS");
		Kiosco.esperar(() -> colas.buscar("C") == null, 10000);
		assertEquals("Información nueva", colas.buscar("A").descripcion);
		assertNull(colas.buscar("D"));
		assertNull(colas.buscar("E"));
		String lista = new String(Files.readAllBytes(new File("ListaDeColas.txt").toPath()), "UTF-8");
		assertTrue(lista, lista.startsWith("A\tInformación nueva"));
		assertFalse(lista, lista.contains("Cita previa"));
		// vuelve a pedir los candidatos, con el mismo panel
		Kiosco.esperar(() -> pedidasDeCandidatos() == 2, 10000);
		assertSame(panel, Global.panel);
		// los huecos llegan de nuevo con los candidatos y no se duplican
		Kiosco.esperar(() -> TablaHuecos.getTablaHuecos().recordsCount() == 12, 10000);
	}
}
