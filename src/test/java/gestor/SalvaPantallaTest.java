package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import gestor.utiles.Global;
import gestor.utiles.SalvaPantalla;

import java.awt.event.MouseEvent;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

/** Salvapantallas: sale tras el tiempo sin uso, no mientras se usa, y se quita al tocarlo. */
public class SalvaPantallaTest {

	@BeforeClass
	public static void arrancar() throws Exception {
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco();
		// Al arrancar, el panel se pone en primer plano moviendo el ratón al cabo de 1 s
		Thread.sleep(1500);
	}

	@Test
	public void saleTrasElTiempoSinUso() throws Exception {
		Field f = Main.class.getDeclaredField("timerSalvaPantalla");
		f.setAccessible(true);
		Timer timer = (Timer) f.get(Global.mainForm);
		// MinutosSalvaPantalla = 10 en ConfiguracionAutoservicio.ini
		assertEquals(10 * 60000, timer.getDelay());
		// El temporizador del programa, acortado a 1 s para la prueba
		SwingUtilities.invokeAndWait(() -> {
			timer.setInitialDelay(1000);
			Global.mainForm.resetSalvaPantalla();
		});
		// Mientras se mueve el ratón por el panel (en la banda superior) no sale
		for (int i = 0; i < 6; i++) {
			Kiosco.enSwing(() -> Global.panel.dispatchEvent(new MouseEvent(Global.panel, MouseEvent.MOUSE_MOVED,
					System.currentTimeMillis(), 0, Global.panel.getWidth() / 2, 5, 0, false)));
			Thread.sleep(300);
		}
		assertFalse(Kiosco.visible(SalvaPantalla.class));
		SalvaPantalla salva = Kiosco.ventana(SalvaPantalla.class);
		timer.setInitialDelay(10 * 60000);
		// Tocar la pantalla lo quita (pasado su primer segundo)
		Thread.sleep(1200);
		Kiosco.enSwing(() -> salva.dispatchEvent(new MouseEvent(salva, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), 0, 300, 300, 1, false, MouseEvent.BUTTON1)));
		Kiosco.esperar(() -> !salva.isShowing(), 5000);
	}
}
