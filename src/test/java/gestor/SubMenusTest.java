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

/** Submenús de menu.ini, el formato nuevo, que gana a submenus.ini. */
public class SubMenusTest {

	static final File MENU = new File("menu.ini"), SUBMENUS = new File("submenus.ini");

	@BeforeClass
	public static void arrancar() throws Exception {
		borrar();
		Files.write(MENU.toPath(), String.join("\n", "# menú de pruebas", "{PRINCIPAL}", "[A]", "[TRAMITES]", "[#h]",
				"{TRAMITES}", "textomenu=Trámites y gestiones", "[B]", "[CP]", "cola=C", "[Z]").getBytes("UTF-8"));
		Files.write(SUBMENUS.toPath(), "Otros servicios,B\n".getBytes("UTF-8"));
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco();
	}

	@AfterClass
	public static void borrar() {
		MENU.delete();
		SUBMENUS.delete();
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
}
