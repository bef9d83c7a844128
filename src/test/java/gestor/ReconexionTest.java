/*
 * Starts the kiosk with its main server on a free port where nothing listens, so it ends up on the
 * simulated server as secondary. The server is then stopped and restarted on the same port to
 * check that the kiosk reconnects.
 */
package gestor;

import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.junit.Test;

/** Conexión al servidor secundario cuando el principal no responde, y reconexión tras su caída. */
public class ReconexionTest {

	@Test
	public void usaElSecundarioYReconectaCuandoVuelveElServidor() throws Exception {
		Kiosco.arrancarServidor();
		int secundario = Kiosco.puerto;
		// Runs on its own thread because arrancarKiosco blocks until the panel shows, while this
		// thread watches for DlgReconectando.
		new Thread(() -> {
			try {
				Kiosco.arrancarKiosco(Kiosco.puertoLibre(), conf -> { });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}).start();
		Kiosco.ventana(DlgReconectando.class);
		Kiosco.esperar(() -> gestor.utiles.Global.panel != null && gestor.utiles.Global.panel.isShowing(), 20000);
		assertNotNull(Kiosco.recibido("411|"));

		Kiosco.pararServidor();
		Kiosco.ventana(DlgReconectando.class);
		// Cleared so that the 401 found below was sent after the restart.
		synchronized (Kiosco.lineas) {
			Kiosco.lineas.clear();
		}
		Kiosco.arrancarServidor(new File("../stubs/datos-servidor"), secundario);
		assertNotNull(Kiosco.recibido("401|"));
		Kiosco.esperar(() -> !Kiosco.visible(DlgReconectando.class), 10000);
	}
}
