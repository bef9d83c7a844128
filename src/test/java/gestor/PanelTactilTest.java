package gestor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import gestor.utiles.Global;

import java.awt.Container;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Panel táctil: servicios repartidos en páginas, botón de más servicios y vuelta a la primera. */
public class PanelTactilTest {

	static final String[] PAGINA1 = { "Información y trámites", "Registro de documentos", "Cita previa" };

	/** Con 3 botones por página y 1 segundo para volver. */
	@BeforeClass
	public static void arrancar() throws Exception {
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco(Kiosco.puerto, conf -> {
			conf.maxBotones = 3;
			conf.segundosCierreVentanas = 1;
		});
	}

	/** 1 o 2 según la página de servicios que se ve (en el hilo de Swing, entre sus temporizadores). */
	static int pagina(Container panel) {
		int n = Kiosco.boton(panel, "Certificados") != null ? 2 : 1;
		for (String s : PAGINA1) {
			assertEquals(s, n == 1, Kiosco.boton(panel, s) != null);
		}
		return n;
	}

	static int[] pulsarMas(int veces) throws Exception {
		int[] paginas = new int[veces];
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < veces; i++) {
				Kiosco.boton(Global.panel, "Más servicios").doClick();
				paginas[i] = pagina(Global.panel);
			}
		});
		return paginas;
	}

	@Test
	public void serviciosEnPaginasConMasServiciosYVuelta() throws Exception {
		PanelTactil panel = Global.panel;
		// A, B, C y D (E es especial): tres en la primera página, D en la segunda, y de la
		// última se pasa a la primera
		assertEquals(1, pagina(panel));
		assertArrayEquals(new int[] { 2, 1 }, pulsarMas(2));
		// sin tocar nada, a los segundosCierreVentanas se vuelve a la primera
		assertArrayEquals(new int[] { 2 }, pulsarMas(1));
		Kiosco.esperar(() -> Kiosco.boton(panel, "Certificados") == null, 5000);
		assertEquals(1, pagina(panel));
	}
}
