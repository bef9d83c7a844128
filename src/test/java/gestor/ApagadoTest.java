package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assume.assumeTrue;

import gestor.utiles.Global;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.SwingUtilities;

import org.junit.Test;

/** Apagado del equipo a la hora HoraApagadoMaquina: se escribe el guion apagar.cmd y se lanza. */
public class ApagadoTest {

	@Test
	public void aLaHoraDeApagadoEscribeElGuion() throws Exception {
		File guion = new File("apagar.cmd");
		guion.delete();
		// La hora va en HH:mm: el minuto siguiente, con al menos 10 s por delante
		if (Calendar.getInstance().get(Calendar.SECOND) > 50) {
			Thread.sleep(11000);
		}
		Calendar hora = Calendar.getInstance();
		hora.add(Calendar.MINUTE, 1);
		assumeTrue("sin pasar la medianoche", hora.get(Calendar.HOUR_OF_DAY) + hora.get(Calendar.MINUTE) > 0);
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco(Kiosco.puerto, conf -> conf.horaApagadoMaquina = new SimpleDateFormat("HH:mm").format(hora.getTime()));

		// Una hora ya pasada no apaga
		Configuracion.instanciaUnica().horaApagadoMaquina = "00:00";
		SwingUtilities.invokeAndWait(() -> Global.panel.prepararReloj());
		Thread.sleep(1500);
		assertFalse(guion.exists());

		Kiosco.esperar(() -> guion.length() > 0, 70000);
		assertEquals("shutdown.exe /s", Files.readAllLines(guion.toPath()).get(0));
		guion.delete();
	}
}
