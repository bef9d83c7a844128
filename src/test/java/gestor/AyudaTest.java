/*
 * These tests drive the kiosk's help window against one server and one kiosk shared by the whole
 * class. Help is opened from the main panel, links in its HTML page are followed, and the test
 * checks which buttons each page offers and the 412 request a ticket from help sends. pulsarEnlace
 * imitates a user's click on an anchor chosen by href. texto and editor read the page through the
 * first JEditorPane found in the window. The second test adds queue D to the mandatory-help set on
 * the shared configuration and removes it in finally, so later tests see the set unchanged.
 */
package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import gestor.utiles.Global;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.BeforeClass;
import org.junit.Test;

/** Ayuda: menú de servicios, página de cada uno, ticket desde la ayuda y ayuda obligatoria. */
public class AyudaTest {

	/**
	 * Runs once per class, so both tests share the same server and kiosk and see any window or
	 * page state the other leaves behind.
	 */
	@BeforeClass
	public static void arrancar() throws Exception {
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco();
	}

	@Test
	public void delMenuALaPaginaYAlTicketDeLaCola() throws Exception {
		Kiosco.pulsar(Global.panel, Global.trad.valor("Ayuda"));
		FormAyuda ayuda = Kiosco.ventana(FormAyuda.class);
		// The menu page carries no ticket button; boton gives null when no button has that text.
		assertNull(Kiosco.boton(ayuda, Global.trad.valor("ObtenerTicket")));
		// Cola especial: su página no ofrece ticket.
		pulsarEnlace(ayuda, "cola=E");
		assertTrue(texto(ayuda).contains("Servicio especial"));
		assertNull(Kiosco.boton(ayuda, Global.trad.valor("ObtenerTicket")));
		Kiosco.pulsar(ayuda, Global.trad.valor("VolverAlMenu"));
		Kiosco.esperar(() -> texto(ayuda).contains("Pulse sobre un servicio"), 5000);
		// Un enlace a una cola sin página: se vuelve al menú y no hay ticket
		SwingUtilities.invokeAndWait(() -> editor(ayuda).fireHyperlinkUpdate(
				new HyperlinkEvent(editor(ayuda), HyperlinkEvent.EventType.ACTIVATED, null, "cola=Z")));
		// The event above is built by hand with a null URL and only the description, so no anchor
		// for Z has to exist in the page.
		assertNull(Kiosco.boton(ayuda, Global.trad.valor("ObtenerTicket")));
		Kiosco.pulsar(ayuda, Global.trad.valor("VolverAlMenu"));
		// The menu page has no back button, so its disappearance shows the return to the menu has
		// happened.
		Kiosco.esperar(() -> Kiosco.boton(ayuda, Global.trad.valor("VolverAlMenu")) == null, 5000);
		pulsarEnlace(ayuda, "cola=A");
		assertTrue(texto(ayuda).contains("Información general"));
		Kiosco.pulsar(ayuda, Global.trad.valor("ObtenerTicket"));
		DlgConfirmarTicket confirmar = Kiosco.ventana(DlgConfirmarTicket.class);
		assertTrue(Kiosco.textos(confirmar).contains("INFORMACIÓN Y TRÁMITES ?"));
		Kiosco.pulsar(confirmar, Global.trad.valor("SI"));
		// The regex fixes every field but the fifth: code 412, 1, xxx, Gestor Automatico, any text
		// without a pipe, queue A, and a bare "_" as the last field (DnieTest expects "_usoDNIe"
		// there).
		String peticion = Kiosco.recibido("412|");
		assertTrue(peticion, peticion.matches("412\\|1\\|xxx\\|Gestor Automatico\\|[^|]*\\|A\\|_"));
		DlgTicketVisual ticket = Kiosco.ventana(DlgTicketVisual.class);
		Kiosco.pulsar(ticket, Global.trad.valor("Aceptar"));
		Kiosco.esperar(() -> !ticket.isShowing(), 5000);
	}

	@Test
	public void colaConAyudaObligatoriaAbreSuPaginaAntes() throws Exception {
		// The set lives on the shared configuration, so the finally block must take D out again
		// whether or not the assertions pass.
		Global.mainForm.conf.colasAyudaObligatoria.add("D");
		try {
			Kiosco.pulsar(Global.panel, "Certificados");
			FormAyuda ayuda = Kiosco.ventana(FormAyuda.class);
			assertTrue(texto(ayuda).contains("no está disponible"));
			// Sin vuelta al menú, y tique="no" quita el botón de ticket.
			assertNull(Kiosco.boton(ayuda, Global.trad.valor("VolverAlMenu")));
			assertNull(Kiosco.boton(ayuda, Global.trad.valor("ObtenerTicket")));
			Kiosco.pulsar(ayuda, Global.trad.valor("Cerrar"));
			Kiosco.esperar(() -> !Kiosco.visible(FormAyuda.class), 5000);
			// The checks below assert that no dialog appears, which cannot be waited for, so a
			// fixed pause gives any late dialog time to show.
			Thread.sleep(500);
			// Cerrar no pide ticket ni avisa de la cola cerrada.
			assertFalse(Kiosco.visible(DlgConfirmarTicket.class));
			assertFalse(Kiosco.visible(DlgAsesores.class));
		} finally {
			Global.mainForm.conf.colasAyudaObligatoria.remove("D");
		}
	}

	/** Pulsa con el ratón el enlace de la página, como lo haría el usuario. */
	static void pulsarEnlace(FormAyuda ayuda, String destino) throws Exception {
		JEditorPane html = editor(ayuda);
		String antes = texto(ayuda);
		// The document, its view geometry and the event dispatch are all handled on the event
		// thread; an AssertionError thrown inside reaches the caller wrapped by invokeAndWait.
		SwingUtilities.invokeAndWait(() -> {
			HTMLDocument doc = (HTMLDocument) html.getDocument();
			for (HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A); it.isValid(); it.next()) {
				if (destino.equals(it.getAttributes().getAttribute(HTML.Attribute.HREF))) {
					try {
						// Offset start+1 falls inside the link text, so the click lands on the
						// anchor: at its left edge, halfway down its line.
						Rectangle r = html.modelToView2D(it.getStartOffset() + 1).getBounds();
						html.dispatchEvent(new MouseEvent(html, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
								0, r.x, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					// Only the first anchor whose href matches exactly is clicked.
					return;
				}
			}
			throw new AssertionError("No hay enlace " + destino);
		});
		// substring(5) drops "cola=", so "cola=A" must leave colaSolicitada equal to "A".
		assertEquals(destino.substring(5), ayuda.colaSolicitada);
		// The page text must differ from before, showing the click loaded another page.
		assertFalse(antes.equals(texto(ayuda)));
	}

	/**
	 * Returns the document's plain text without tags, wrapping checked exceptions so it can be
	 * called inside lambdas.
	 */
	static String texto(FormAyuda ayuda) {
		try {
			JEditorPane html = editor(ayuda);
			return html.getDocument().getText(0, html.getDocument().getLength());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Depth-first search in child order; returns the first JEditorPane found, or null when the
	 * tree has none.
	 */
	static JEditorPane editor(Container c) {
		for (Component h : c.getComponents()) {
			if (h instanceof JEditorPane) {
				return (JEditorPane) h;
			}
			if (h instanceof Container) {
				JEditorPane e = editor((Container) h);
				if (e != null) {
					return e;
				}
			}
		}
		return null;
	}
}
