/*
 * These tests check how DistribuidorBotones lays out service buttons on a 1000×700 PanelBotones.
 * They cover the size computed for a given button count, the per-count row tables, even spacing
 * between rows and columns, room left for a title label, and the submenu arrangement. panel()
 * builds a panel with n empty JButtons, a fixed button size and no menu increment, then lays it
 * out.
 */
package gestor;

import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.JButton;

import org.junit.Test;

/** Reparto de los botones de servicio en filas centradas dentro del panel. */
public class DistribuidorBotonesTest {

	/**
	 * A singleton shared across the JVM; tests change altoBoton and usandoSubmenus on it, and the
	 * submenu test sets usandoSubmenus back to false.
	 */
	final Configuracion conf = Configuracion.instanciaUnica();

	PanelBotones panel(int n, Rectangle dim) {
		PanelBotones p = new PanelBotones("p");
		p.setSize(1000, 700);
		p.dimBoton = dim;
		p.incrBotonMenu = 0;
		for (int i = 0; i < n; i++) {
			p.nuevoBoton(new JButton());
		}
		DistribuidorBotones.distribuir(p);
		return p;
	}

	static Point pos(PanelBotones p, int i) {
		return p.botones.get(i).getLocation();
	}

	@Test
	public void cadaRejillaSumaSusBotonesYCabeEnElAncho() {
		conf.altoBoton = 90;
		// The height of each computed size comes from altoBoton set just above.
		assertEquals(new Rectangle(0, 0, 333, 90), DistribuidorBotones.calcularBotones(8, 1000));
		assertEquals(new Rectangle(0, 0, 285, 90), DistribuidorBotones.calcularBotones(9, 1000));
		for (int n = 1; n <= 18; n++) {
			assertEquals(n, Arrays.stream(DistribuidorBotones.distribuciones[n]).sum());
			assertEquals(n, Arrays.stream(DistribuidorBotones.distribucionesBis[n]).sum());
			PanelBotones p = panel(n, DistribuidorBotones.calcularBotones(n, 1000));
			for (JButton b : p.botones) {
				assertTrue(n + " botones: " + b.getLocation(), b.getX() > 0 && b.getX() + p.dimBoton.width < 1000);
			}
		}
	}

	@Test
	public void filasConHuecosIgualesYEtiquetaArriba() {
		PanelBotones p = panel(9, new Rectangle(0, 0, 285, 160));
		// Sobran 220 de alto en 4 huecos de 55 y 145 de ancho en 4 de 36.
		assertEquals(new Point(36, 55), pos(p, 0));
		// Each step adds button plus gap: x 36+285+36 = 357, y 55+160+55 = 270.
		assertEquals(new Point(357, 270), pos(p, 4));
		assertEquals(new Point(678, 485), pos(p, 8));
		p.cambiaTitulo("Título");
		DistribuidorBotones.distribuir(p);
		assertEquals(new Rectangle(0, 0, 1000, 50), p.etiqueta.getBounds());
		// A 50-pixel label leaves 650; minus 3×160 leaves 170, which split over 4 gaps is 42, so
		// the first row starts at 50+42.
		assertEquals(new Point(36, 50 + 42), pos(p, 0));
	}

	@Test
	public void conSubmenusLaFilaIncompletaVaArribaYMasDeDieciochoNoSeColocan() {
		conf.usandoSubmenus = true;
		PanelBotones p = panel(7, new Rectangle(0, 0, 300, 100));
		// Without submenus on the panel, the first two buttons share the top row.
		assertEquals("sin submenús en el panel, filas 2,2,2,1", pos(p, 1).y, pos(p, 0).y);
		p.tieneSubMenus = true;
		DistribuidorBotones.distribuir(p);
		// With submenus the lone button goes on top, centred: (1000−300)/2 = 350.
		assertEquals(350, pos(p, 0).x);
		assertTrue(pos(p, 1).y > pos(p, 0).y);
		conf.usandoSubmenus = false;

		p = panel(19, new Rectangle(0, 0, 285, 90));
		// The 19th button is never moved from the origin.
		assertEquals(new Point(0, 0), pos(p, 18));
		assertEquals(pos(p, 17).y, pos(p, 15).y);
	}
}
