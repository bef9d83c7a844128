/*
 * Writes an old-format submenus.ini and deletes menu.ini so it cannot take precedence. It checks
 * that the submenu button swaps the panel's buttons and title, and that Menú principal restores
 * them. The file is deleted before the class and again after it.
 */
package gestor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gestor.utiles.Global;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Submenús de submenus.ini, el formato antiguo. */
public class SubMenusAntiguosTest {

	static final File SUBMENUS = new File("submenus.ini");

	@BeforeClass
	public static void arrancar() throws Exception {
		borrar();
		new File("menu.ini").delete();
		// "a" alone puts queue A on the main panel. "Otros servicios,B,c,#h" gives the submenu
		// button's text and its entries, and its panel must then show B and C, with the lower-case
		// c included.
		Files.write(SUBMENUS.toPath(), String.join("\n", "a", "Otros servicios,B,c,#h", "#h", "Z").getBytes("UTF-8"));
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco();
	}

	@AfterClass
	public static void borrar() {
		SUBMENUS.delete();
	}

	@Test
	public void elSubmenuAbreSuPanelConTitulo() {
		PanelTactil panel = Global.panel;
		// "a" es la cola A; "Z" no es una cola
		assertNotNull(Kiosco.boton(panel, "Información y trámites"));
		assertNull(Kiosco.boton(panel, "Registro de documentos"));
		Kiosco.pulsar(panel, "Otros servicios");
		Kiosco.esperar(() -> Kiosco.boton(panel, "Registro de documentos") != null, 5000);
		assertNotNull(Kiosco.boton(panel, "Cita previa"));
		assertNull(Kiosco.boton(panel, "Información y trámites"));
		assertTrue(Kiosco.textos(panel), Kiosco.textos(panel).contains("| Otros servicios |"));
		Kiosco.pulsar(panel, "Menú principal");
		Kiosco.esperar(() -> Kiosco.boton(panel, "Información y trámites") != null, 5000);
	}
}
