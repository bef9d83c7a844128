/*
 * Tests ConfiguracionBase on one ini file: typed reads with defaults, macros defined by $ lines
 * and expanded on read, and guardar writing values back in place. Each test loads its own copy of
 * INI from a temporary folder.
 */
package gestor.utiles;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Lectura tipada del ini, macros y escritura de vuelta. */
public class ConfiguracionBaseTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Sixteen lines. Names are matched without regard to case, and a $ line defines a macro that
	 * {$name} expands, with {#1} and {#2} taking comma-separated arguments.
	 */
	static final List<String> INI = Arrays.asList(
			"# cabecera",
			"Entero = 42",
			"MalEntero = 4x",
			"Real = 2.5",
			"Activo = SI",
			"Inactivo = 1",
			"Color = 255, 128, 0",
			"MalColor = 255,128",
			"Texto = \"entre comillas\"",
			"Igual = a=b",
			"",
			"$base = /opt/app",
			"$ns = x{#1}y{#2}",
			"Fichero = {$base}/log.txt",
			"Cheque = {$ns,A,B}",
			"Otro = {$nada}");

	ConfiguracionBase cargar(List<String> lineas) throws Exception {
		File f = tmp.newFile();
		Files.write(f.toPath(), lineas, StandardCharsets.UTF_8);
		ConfiguracionBase c = new ConfiguracionBase();
		assertTrue(c.cargar(f.getPath()));
		return c;
	}

	@Test
	public void valoresPorTipoConSusDefectos() throws Exception {
		ConfiguracionBase c = cargar(INI);
		assertEquals(42, c.valor("ENTERO", 0));
		// A value that does not parse as the requested type gives the default, just as a missing
		// key does.
		assertEquals(7, c.valor("MalEntero", 7));
		assertEquals(7, c.valor("falta", 7));
		assertEquals(2.5f, c.valor("Real", 0f), 0);
		assertTrue(c.valor("Activo", false));
		assertFalse("sólo \"si\" es verdadero", c.valor("Inactivo", true));
		assertTrue(c.valor("falta", true));
		assertEquals(new Color(255, 128, 0), c.valorColor("Color", Color.BLACK));
		// Only two components, so the default colour comes back.
		assertEquals(Color.BLACK, c.valorColor("MalColor", Color.BLACK));
		assertEquals("entre comillas", c.valor("Texto", ""));
		// The line is split at its first '=' only.
		assertEquals("a=b", c.valor("Igual", ""));
		assertFalse(new ConfiguracionBase().cargar(new File(tmp.getRoot(), "no.ini").getPath()));
	}

	@Test
	public void macrosConYSinParametros() throws Exception {
		ConfiguracionBase c = cargar(INI);
		assertEquals("/opt/app/log.txt", c.valor("Fichero", ""));
		assertEquals("xAyB", c.valor("Cheque", ""));
		assertEquals("{$nada}", c.valor("Otro", ""));
		assertEquals("/opt/app/bin", c.sustituye("{$BASE}/bin"));
	}

	@Test
	public void guardarEscribeLosCambiosConservandoComentariosYMacros() throws Exception {
		ConfiguracionBase c = cargar(INI);
		// The lower-case key updates the existing Entero line, and Nueva is a new key.
		c.ponValor("entero", "43");
		c.ponValor("Nueva", "1");
		assertTrue(c.guardar());
		List<String> escrito = Files.readAllLines(new File(c.nombreFichero).toPath(), StandardCharsets.UTF_8);
		assertEquals("# cabecera", escrito.get(0));
		assertEquals("Entero=43", escrito.get(1));
		assertEquals("", escrito.get(10));
		assertEquals("Fichero={$base}/log.txt", escrito.get(13));
		assertEquals("Nueva=1", escrito.get(16));
		assertEquals(17, escrito.size());
		ConfiguracionBase otra = cargar(escrito);
		assertEquals(43, otra.valor("entero", 0));
		assertEquals("/opt/app/log.txt", otra.valor("Fichero", ""));
	}
}
