package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gestor.utiles.Global;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Cierre con el código (triple clic en el icono): la aplicación termina con System.exit, así que
 * el autoservicio se arranca en otro proceso y se mira cómo acaba.
 */
public class CierrePorCodigoTest {

	@Test
	public void elCodigoBuenoCierraLaAplicacionYElMaloNo() throws Exception {
		Kiosco.arrancarServidor();
		File salida = File.createTempFile("cierre", ".txt");
		Process hijo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=UTF-8",
				"-cp", System.getProperty("java.class.path"), getClass().getName(), "" + Kiosco.puerto)
				.redirectErrorStream(true).redirectOutput(salida).start();
		boolean acabado = hijo.waitFor(60, TimeUnit.SECONDS);
		hijo.destroyForcibly();
		String texto = new String(Files.readAllBytes(salida.toPath()), StandardCharsets.UTF_8);
		salida.delete();
		assertTrue(texto, acabado);
		assertTrue(texto, texto.contains("Sin plazo tras una tecla: false"));
		assertTrue(texto, texto.contains("Sigue abierto tras 1235"));
		assertFalse(texto, texto.contains("Sigue abierto tras 1234"));
		assertEquals(texto, 0, hijo.exitValue());
	}

	/**
	 * El otro proceso: el autoservicio, que pide el código sin plazo (como sin conexión) y lo cierra
	 * uno malo, y luego con el icono con uno malo y con el bueno, con un Intro por medio.
	 */
	public static void main(String[] args) {
		try {
			Kiosco.puerto = Integer.parseInt(args[0]);
			Kiosco.arrancarKiosco();
			Kiosco.enSwing(() -> Global.panel.pedirPin(true));
			DlgPedirPin eterno = Kiosco.ventana(DlgPedirPin.class);
			Kiosco.tecla(eterno, KeyEvent.VK_1, '1');
			SwingUtilities.invokeAndWait(() -> System.out.println("Sin plazo tras una tecla: " + eterno.timerCerrar.isRunning()));
			for (char c : "235".toCharArray()) {
				Kiosco.pulsar(eterno, "" + c);
			}
			Kiosco.esperar(() -> !eterno.isShowing(), 5000);
			Component icono = SwingUtilities.getDeepestComponentAt(Global.panel.getContentPane(), 5, 5);
			for (String codigo : new String[] { "1235", "1234" }) {
				Kiosco.enSwing(() -> icono.dispatchEvent(new MouseEvent(icono, MouseEvent.MOUSE_CLICKED,
						System.currentTimeMillis(), 0, 5, 5, 3, false, MouseEvent.BUTTON1)));
				DlgPedirPin pin = Kiosco.ventana(DlgPedirPin.class);
				for (char c : codigo.toCharArray()) {
					// Un Intro antes de la última cifra del bueno no cuenta como cifra
					if (c == '4') {
						Kiosco.tecla(pin, KeyEvent.VK_ENTER, '\n');
					}
					Kiosco.pulsar(pin, "" + c);
				}
				Kiosco.esperar(() -> !pin.isShowing(), 5000);
				Thread.sleep(1000);
				System.out.println("Sigue abierto tras " + codigo);
			}
		} catch (Throwable t) {
			t.printStackTrace(System.out);
		}
		System.exit(2);
	}
}
