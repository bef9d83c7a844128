/*
 * Tests CargadorMenuIni on small menu.ini files written to a temporary folder. Each file is parsed
 * by cargar, and principal() supplies a shared sample with three menus. Menus and buttons are
 * looked up by name without regard to case. addTraduccion fills index 1 of each text list from a
 * second file, or "??" when that file lacks the entry.
 */
package gestor.utiles;

import static org.junit.Assert.*;

import gestor.utiles.CargadorMenuIni.datosBoton;
import gestor.utiles.CargadorMenuIni.datosMenu;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Formato de menu.ini: menús {..}, botones [..], textos, detalle, cola y traducciones. */
public class CargadorMenuIniTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Each call writes a new temporary file as UTF-8, one line per element, and parses it with a
	 * new loader.
	 */
	CargadorMenuIni cargar(String... lineas) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), Arrays.asList(lineas), StandardCharsets.UTF_8);
		CargadorMenuIni c = new CargadorMenuIni();
		c.cargarIni(f);
		return c;
	}

	CargadorMenuIni principal() throws Exception {
		// The comment and blank lines add nothing. PRINCIPAL gets three buttons, OTROS none, and
		// TRAMITES the button B with cola X.
		return cargar("# menú de pruebas", "", "{Principal}", "TextoMenu= Inicio",
				"[info]", "Texto= Información", "DETALLE=Planta 1",
				"[TRAMITES]", "texto=Trámites",
				"[#h]",
				"{OTROS}",
				"{tramites}",
				"[B]", "texto=<html><b>Registro</b></html>", "cola= X");
	}

	@Test
	public void menusYBotonesConSusCamposSinDistinguirMayusculas() throws Exception {
		CargadorMenuIni c = principal();
		assertEquals(3, c.menus.size());
		datosMenu p = c.buscarMenu("PRINCIPAL");
		assertEquals("Inicio", p.textos.get(0));
		assertEquals(3, p.botones.size());

		datosBoton a = c.buscarBoton("INFO", p);
		// A button without cola= takes its own name, upper-cased.
		assertEquals("INFO", a.cola);
		assertEquals("Información", a.textosSinFormato.get(0));
		String html = a.textos.get(0);
		assertTrue(html, html.startsWith("<html>") && html.contains("Información") && html.contains("Planta 1"));
		assertFalse("nombre de 4 letras o menos: botón de cola, sin flecha", html.contains("&#x25ba"));
		assertTrue(c.buscarBoton("TRAMITES", p).textos.get(0).contains("Trámites &#x25ba"));
		// A button named with a leading # gets an empty text.
		assertEquals("", c.buscarBoton("#H", p).textos.get(0));

		datosBoton b = c.buscarBoton("B", c.buscarMenu("TRAMITES"));
		assertEquals("X", b.cola);
		// A text already in HTML is kept as written, while the unformatted copy loses its tags.
		assertEquals("<html><b>Registro</b></html>", b.textos.get(0));
		assertEquals("Registro", b.textosSinFormato.get(0));
	}

	@Test
	public void menuSinTextoTomaElDeSuBotonOSuNombre() throws Exception {
		CargadorMenuIni c = principal();
		datosMenu t = c.buscarMenu("TRAMITES");
		datosBoton bt = c.buscarBoton("TRAMITES", c.buscarMenu("PRINCIPAL"));
		// The TRAMITES menu has no TextoMenu, so it is linked through db to the PRINCIPAL button
		// of the same name and shares its text. OTROS has no such button and shows its name.
		assertSame(bt, t.db);
		assertEquals(bt.textos.get(0), t.textos.get(0));
		assertEquals("Trámites", t.textosSinFormato.get(0));
		datosMenu o = c.buscarMenu("OTROS");
		assertNull(o.db);
		assertEquals("OTROS", o.textos.get(0));
	}

	@Test
	public void sinPrincipalEnLaPrimeraLineaNoHayMenus() throws Exception {
		// The file must open with the PRINCIPAL menu; otherwise the menu list stays empty.
		assertTrue(cargar("{OTROS}", "[A]", "texto= A").menus.isEmpty());
	}

	@Test
	public void traduccionesEnElIndiceUnoYDosInterrogacionesSiFaltan() throws Exception {
		CargadorMenuIni c = principal();
		c.addTraduccion(cargar("{PRINCIPAL}", "textomenu= Home", "[INFO]", "texto= Information"));
		datosMenu p = c.buscarMenu("PRINCIPAL");
		assertEquals("Home", p.textos.get(1));
		assertEquals("Information", c.buscarBoton("INFO", p).textosSinFormato.get(1));
		assertEquals("??", c.buscarBoton("TRAMITES", p).textos.get(1));
		datosMenu t = c.buscarMenu("TRAMITES");
		assertEquals("??", t.textos.get(1));
		assertEquals("??", c.buscarBoton("B", t).textosSinFormato.get(1));
	}
}
