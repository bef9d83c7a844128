/*
 * Writes a new-format menu.ini next to a submenus.ini, plus an "en" folder holding a second
 * menu.ini and an idiomas.ini. It checks that the menus from menu.ini are the ones shown, in both
 * languages. All these files are removed before the class and again after it.
 */
package gestor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gestor.utiles.Global;

import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Submenús de menu.ini, el formato nuevo, que gana a submenus.ini. */
public class SubMenusTest {

	static final File MENU = new File("menu.ini"), SUBMENUS = new File("submenus.ini"), EN = new File("en");

	@BeforeClass
	public static void arrancar() throws Exception {
		borrar();
		// Braced names are menus, and bracketed entries are a queue letter, another menu's name,
		// or a key with cola=. texto and detalle label the CONSULTAS button, and textomenu gives
		// TRAMITES its button text and title.
		Files.write(MENU.toPath(), String.join("\n", "# menú de pruebas", "{PRINCIPAL}", "[A]", "[TRAMITES]", "[CONSULTAS]",
				"texto=Consultas", "detalle=Información y registro", "[#h]", "{TRAMITES}", "textomenu=Trámites y gestiones",
				"[B]", "[CP]", "cola=C", "[Z]", "{CONSULTAS}", "[A]").getBytes("UTF-8"));
		Files.write(SUBMENUS.toPath(), "Otros servicios,B\n".getBytes("UTF-8"));
		// Segundo idioma con su menu.ini, que no tiene CONSULTAS
		EN.mkdirs();
		Files.write(new File(EN, "menu.ini").toPath(),
				String.join("\n", "{PRINCIPAL}", "[A]", "[TRAMITES]", "{TRAMITES}", "textomenu=Procedures").getBytes("UTF-8"));
		Files.write(new File(EN, "idiomas.ini").toPath(), "idiomas = es,en\n".getBytes("UTF-8"));
		// Loads en/idiomas.ini into the configuration singleton before the kiosk starts, so the
		// panel has two language flags.
		Configuracion.instanciaUnica().cargar("en/idiomas.ini");
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco();
	}

	@AfterClass
	public static void borrar() {
		MENU.delete();
		SUBMENUS.delete();
		new File(EN, "menu.ini").delete();
		new File(EN, "idiomas.ini").delete();
		EN.delete();
	}

	@Test
	public void elSubmenuAbreSuPanelYVuelveAlPrincipal() {
		PanelTactil panel = Global.panel;
		assertNotNull(Kiosco.boton(panel, "Información y trámites"));
		assertNull(Kiosco.boton(panel, "Otros servicios"));
		assertNull(Kiosco.boton(panel, "Registro de documentos"));
		// un solo panel en el principal: sin botón de siguiente
		assertNull(Kiosco.boton(panel, "Menú principal"));
		Kiosco.pulsar(panel, "Trámites y gestiones");
		// B, y C por su cola=; Z no es una cola
		Kiosco.esperar(() -> Kiosco.boton(panel, "Registro de documentos") != null, 5000);
		assertNotNull(Kiosco.boton(panel, "Cita previa"));
		assertNull(Kiosco.boton(panel, "Información y trámites"));
		assertTrue(Kiosco.textos(panel), Kiosco.textos(panel).contains("| Trámites y gestiones |"));
		Kiosco.pulsar(panel, "Menú principal");
		Kiosco.esperar(() -> Kiosco.boton(panel, "Información y trámites") != null, 5000);
		assertNull(Kiosco.boton(panel, "Registro de documentos"));
	}

	@Test
	public void elSubmenuEnOtroIdiomaYElDetalleSinFlechaEnElTitulo() throws Exception {
		PanelTactil panel = Global.panel;
		AbstractButton tramites = Kiosco.boton(panel, "Trámites y gestiones");
		AbstractButton consultas = Kiosco.boton(panel, "Consultas");
		// Flag 1 switches to the second language. TRAMITES takes "Procedures" from en/menu.ini,
		// while CONSULTAS, which that file lacks, shows "??".
		SwingUtilities.invokeAndWait(IdiomasTest.bandera(panel, 1)::doClick);
		assertTrue(tramites.getText(), tramites.getText().contains("Procedures"));
		assertTrue(consultas.getText(), consultas.getText().contains("??"));
		SwingUtilities.invokeAndWait(IdiomasTest.bandera(panel, 0)::doClick);
		Kiosco.pulsar(panel, "Consultas");
		// The submenu title joins texto and detalle with a space.
		Kiosco.esperar(() -> Kiosco.textos(panel).contains("| Consultas Información y registro |"), 5000);
		Kiosco.pulsar(panel, "Menú principal");
		Kiosco.esperar(() -> Kiosco.boton(panel, "Trámites y gestiones") != null, 5000);
	}
}
