/*
 * These tests set up a second language in an en/ folder in the working directory. The folder holds
 * a translation, queue names, a help page, a flag image and alternative names. "idiomas = es,en"
 * is loaded into the shared Configuracion before the kiosk starts, and a Spanish alternative-names
 * file is written in the working directory. The test presses the "en" flag, checks that button
 * texts switch, with missing keys falling back to the main language, then presses the first flag
 * and checks the Spanish texts return. Every file created is deleted after the class.
 */
package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import gestor.utiles.Global;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Segundo idioma: carpeta en/ con traducción, nombres de colas, ayuda y bandera. */
public class IdiomasTest {

	/**
	 * Relative to the working directory, where the kiosk also looks for its language folders.
	 */
	static final File EN = new File("en");

	@BeforeClass
	public static void arrancar() throws Exception {
		EN.mkdirs();
		// ObtenerTicket is left out on purpose; the test later reads it from the main language.
		escribir("traduccion.txt", "SiTieneCita = If you have an APPOINTMENT press here\nAyuda = Help\n"
				+ "noTieneCita = <font color=red>No appointment today</font>\n");
		escribir("colas.ini", "A = Information and procedures\n");
		escribir("ayuda.xml", "<ayuda><pagina cola=\"A\"><![CDATA[<p>General information.</p>]]></pagina></ayuda>");
		// A blank 24×16 image; the test only checks that the flag button gets an icon.
		ImageIO.write(new BufferedImage(24, 16, BufferedImage.TYPE_INT_RGB), "gif", new File(EN, "bandera.gif"));
		// "idiomas" entra en la configuración que lee Main sin tocar el .ini compartido: Configuracion
		// es única y su cargar() se suma a lo ya cargado.
		// Una línea en blanco no deja sin los nombres que siguen
		escribir("nombresAlternativos.txt", "\nA=General enquiries\n");
		// The main-language file, also starting with a blank line; its name is the button text
		// looked up before switching.
		Files.write(new File("nombresAlternativos.txt").toPath(), "\nA=Consultas generales\n".getBytes(StandardCharsets.UTF_8));
		escribir("idiomas.ini", "idiomas = es,en\n");
		// Must run before arrancarKiosco so startup sees both languages.
		Configuracion.instanciaUnica().cargar("en/idiomas.ini");
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco();
	}

	@AfterClass
	public static void borrar() {
		// The files go first because File.delete does not remove a non-empty directory.
		for (File f : EN.listFiles()) {
			f.delete();
		}
		EN.delete();
		new File("nombresAlternativos.txt").delete();
	}

	@Test
	public void laBanderaCambiaLosTextosDeIdioma() throws Exception {
		PanelTactil p = Global.panel;
		AbstractButton cita = Kiosco.boton(p, "Si tiene CITA CONCERTADA");
		AbstractButton colaA = Kiosco.boton(p, "Información y trámites");
		AbstractButton ayuda = Kiosco.boton(p, "Ayuda");
		AbstractButton alternativo = Kiosco.boton(p, "Consultas generales");
		// Index 1 is the second language in "es,en".
		PanelTactil.BotonIdioma en = bandera(p, 1);
		assertEquals("En", en.getText());
		assertNotNull("en/bandera.gif", en.getIcon());

		// The click runs on the event thread and finishes before the assertions read the new
		// texts.
		SwingUtilities.invokeAndWait(en::doClick);
		assertEquals("If you have an APPOINTMENT press here", cita.getText());
		assertEquals("Information and procedures", colaA.getText());
		assertEquals("en/nombresAlternativos.txt", "General enquiries", alternativo.getText());
		assertTrue("en/ayuda.xml", ayuda.isShowing());
		assertEquals("Help", ayuda.getText());
		assertEquals("<font color=red>No appointment today</font>", Global.trad.valor("noTieneCita"));
		// Lo que en/traduccion.txt no tiene sale del idioma principal.
		assertEquals("Obtener ticket", Global.trad.valor("ObtenerTicket"));

		// Index 0, the main language, restores the Spanish texts.
		SwingUtilities.invokeAndWait(bandera(p, 0)::doClick);
		assertEquals("Si tiene CITA CONCERTADA pulse aquí", cita.getText());
		assertEquals("Información y trámites", colaA.getText());
		assertEquals("Ayuda", ayuda.getText());
	}

	/**
	 * Depth-first search by the idioma field; null if no flag has that index.
	 */
	static PanelTactil.BotonIdioma bandera(Container c, int idioma) {
		for (Component h : c.getComponents()) {
			if (h instanceof PanelTactil.BotonIdioma && ((PanelTactil.BotonIdioma) h).idioma == idioma) {
				return (PanelTactil.BotonIdioma) h;
			}
			if (h instanceof Container) {
				PanelTactil.BotonIdioma b = bandera((Container) h, idioma);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/**
	 * Writes UTF-8 into en/, replacing any existing file.
	 */
	static void escribir(String nombre, String texto) throws Exception {
		Files.write(new File(EN, nombre).toPath(), texto.getBytes(StandardCharsets.UTF_8));
	}
}
