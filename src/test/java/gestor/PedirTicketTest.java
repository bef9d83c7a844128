/*
 * Drives the running kiosk through its service buttons and checks both the Swing dialogs it opens
 * and the lines the simulated server logs. A single server and kiosk are started once for the
 * class, and every test begins by pressing a button on Global.panel, so each test closes the
 * dialogs it opened before it ends. All tests share the server output captured in Kiosco.lineas,
 * which keeps growing from one test to the next. Message fields are read by splitting on "|", and
 * the gestor prefix makes each match specific to this kiosk.
 */
package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gestor.datos.RegistroHuecos;
import gestor.datos.TablaColas;
import gestor.datos.TablaHuecos;
import gestor.utiles.Fecha;
import gestor.utiles.Global;

import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Petición de ticket desde los botones de servicio: sin cita, con NIF, cola cerrada y cita previa con huecos. */
public class PedirTicketTest {

	/**
	 * Milliseconds in one minute, used for the time windows around appointment hours.
	 */
	static final long MINUTO = 60000L;
	/**
	 * The kiosk's numeroGestor followed by "|", set in arrancar. The prefixes such as "412|" +
	 * gestor + NIF + "|" depend on it being the field right after the message code.
	 */
	static String gestor;

	@BeforeClass
	public static void arrancar() throws Exception {
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco();
		// arrancarKiosco only waits for the panel to show, so this also waits for the slot table
		// to hold at least one record before the appointment tests offer slots.
		Kiosco.esperar(() -> TablaHuecos.getTablaHuecos().recordsCount() > 0, 10000);
		gestor = Global.mainForm.numeroGestor + "|";
	}

	@Test
	public void ticketSinCitaSeImprimeSeMuestraYQuedaEnElLog() throws Exception {
		// The printer log is one file per day, named with today's date as ddMMyyyy. Its line count
		// before the click lets the test check that exactly one line was added.
		File log = new File("logs/logImpresora_" + new SimpleDateFormat("ddMMyyyy").format(new Date()) + ".log");
		int lineasAntes = log.exists() ? Files.readAllLines(log.toPath()).size() : 0;
		// Rounded down to whole seconds because File.lastModified can have only second precision,
		// so a PDF written in the same second still passes the >= check. For example, 12345678901
		// ms becomes 12345678000.
		long inicio = System.currentTimeMillis() / 1000 * 1000;

		// NO no pide nada; SÍ pide el ticket.
		Kiosco.pulsar(Global.panel, "Información y trámites");
		// Pressing NO first shows that declining sends nothing, since veces below must count
		// exactly one 412 for "xxx".
		Kiosco.pulsar(Kiosco.ventana(DlgConfirmarTicket.class), "NO");
		// Waits for the first dialog to close, so that ventana does not return it again after the
		// second press.
		Kiosco.esperar(() -> !Kiosco.visible(DlgConfirmarTicket.class), 5000);
		Kiosco.pulsar(Global.panel, "Información y trámites");
		Kiosco.pulsar(Kiosco.ventana(DlgConfirmarTicket.class), "SÍ");
		// "xxx" takes the NIF's place for this service, and field 5 of the received message is the
		// queue letter.
		String[] p412 = Kiosco.recibido("412|" + gestor + "xxx|").split("\\|");
		assertEquals("A", p412[5]);

		String ticket = ticketVisualDelServidor();
		assertEquals("A001", ticket);
		// A single 412 proves the earlier NO produced none.
		assertEquals(1, veces("412|" + gestor + "xxx|"));
		List<String> lineas = Files.readAllLines(log.toPath());
		assertEquals(lineasAntes + 1, lineas.size());
		// The new last line has semicolon-separated fields: the identifier, a number, the ticket
		// and the queue.
		assertTrue(lineas.get(lineas.size() - 1), lineas.get(lineas.size() - 1).matches("xxx;\\d+;A001;A;.*"));
		// listFiles returns null while the PDF folder does not exist, which is treated as an empty
		// array, and the wait allows up to 30 s for a non-empty file named after the ticket.
		File carpetaPdf = new File(System.getProperty("user.home"), "PDF");
		Kiosco.esperar(() -> {
			File[] pdfs = carpetaPdf.listFiles((d, n) -> n.startsWith("Tique_A001") && n.endsWith(".pdf"));
			for (File f : pdfs == null ? new File[0] : pdfs) {
				if (f.lastModified() >= inicio && f.length() > 0) {
					return true;
				}
			}
			return false;
		}, 30000);
	}

	@Test
	public void colaConNifPideElNifEnElTecladoYLoManda() throws Exception {
		Kiosco.pulsar(Global.panel, "Registro de documentos");
		DlgTecladoVirtual teclado = Kiosco.ventana(DlgTecladoVirtual.class);
		// Un NIF con la letra mal no se acepta: el teclado sigue y avisa.
		teclear(teclado, "00000002T");
		Kiosco.pulsar(teclado, "Aceptar");
		Kiosco.esperar(() -> Kiosco.textos(teclado).contains("Error Ident. Fiscal"), 5000);
		assertTrue(teclado.isShowing());
		// El retroceso del teclado físico borra un carácter, como ◄
		teclear(teclado, "Z");
		Kiosco.tecla(teclado, KeyEvent.VK_BACK_SPACE, '\b');
		teclear(teclado, "◄W");
		Kiosco.pulsar(teclado, "Aceptar");
		Kiosco.pulsar(Kiosco.ventana(DlgConfirmarTicket.class), "SÍ");
		// Field 5 being B and ticket B001 tie the NIF-asking service to queue B.
		assertEquals("B", Kiosco.recibido("412|" + gestor + "00000002W|").split("\\|")[5]);
		assertEquals("B001", ticketVisualDelServidor());
	}

	@Test
	public void colaCerradaAvisaConSuTextoYNoPideTicket() throws Exception {
		// The Certificados service opens a DlgAsesores notice carrying the queue's own closed text
		// instead of a confirmation.
		Kiosco.pulsar(Global.panel, "Certificados");
		DlgAsesores aviso = Kiosco.ventana(DlgAsesores.class);
		assertTrue(Kiosco.textos(aviso).contains("Servicio cerrado hoy. Disculpe las molestias."));
		cerrarAviso(aviso);
		// An empty invokeAndWait lets pending Swing events run, so a confirmation opened after the
		// notice closed would already be visible here.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(Kiosco.visible(DlgConfirmarTicket.class));
		// Cerrada de nuevo desde el servidor, sin texto: el aviso de la traducción.
		Kiosco.mandar("415|D|si|");
		Kiosco.esperar(() -> TablaColas.getTablaColas().buscar("D").textoCerrada.isEmpty(), 5000);
		Kiosco.pulsar(Global.panel, "Certificados");
		aviso = Kiosco.ventana(DlgAsesores.class);
		assertTrue(Kiosco.textos(aviso).contains(Global.trad.valor("servicioCerradoTemporalmente")));
		cerrarAviso(aviso);
		// No line received by the server contains "|D|_" after either press.
		assertEquals(0, veces("|D|_"));
	}

	@Test
	public void citaConHuecoInmediatoPideTicketYOcupaElHueco() throws Exception {
		Kiosco.pulsar(Global.panel, "Cita previa");
		DlgTecladoVirtual teclado = Kiosco.ventana(DlgTecladoVirtual.class);
		// The first slot offered for this NIF lies within minutosTicketInmediato, so
		// DlgOfrecerCitas selects it by itself and goes straight to the confirmation with the
		// imprimirTicketPara text.
		teclear(teclado, "00000000T");
		Kiosco.pulsar(teclado, "Aceptar");
		// El primer hueco está dentro de minutosTicketInmediato: se pulsa solo.
		Kiosco.ventana(DlgOfrecerCitas.class);
		DlgConfirmarTicket confirmar = Kiosco.ventana(DlgConfirmarTicket.class);
		assertTrue(Kiosco.textos(confirmar).contains(Global.trad.valor("imprimirTicketPara")));
		Kiosco.pulsar(confirmar, "SÍ");
		String[] p = Kiosco.recibido("412|" + gestor + "00000000T|").split("\\|");
		assertEquals("C", p[5]);
		// Field 4 is the slot time in Timestamp.valueOf format, and it must fall between one
		// minute ago and 20 minutes ahead.
		Timestamp hora = Timestamp.valueOf(p[4]);
		long falta = hora.getTime() - System.currentTimeMillis();
		assertTrue(p[4], falta > -MINUTO && falta < 20 * MINUTO);
		// Polled because the slot table is updated after the message is sent. The slot must stop
		// being available for queue C.
		Kiosco.esperar(() -> !TablaHuecos.getTablaHuecos().sigueDisponible("C", hora), 10000);
		assertTrue(ticketVisualDelServidor().startsWith("C"));
	}

	@Test
	public void citaDiferidaSeReservaYAlConfirmarPresenteSaleElTicket() throws Exception {
		Kiosco.pulsar(Global.panel, "Cita previa");
		DlgTecladoVirtual teclado = Kiosco.ventana(DlgTecladoVirtual.class);
		teclear(teclado, "00000001R");
		Kiosco.pulsar(teclado, "Aceptar");
		DlgOfrecerCitas ofrecer = Kiosco.ventana(DlgOfrecerCitas.class);
		// NO on the automatic confirmation leaves DlgOfrecerCitas open, so another slot can be
		// picked.
		Kiosco.pulsar(Kiosco.ventana(DlgConfirmarTicket.class), "NO");
		Kiosco.esperar(() -> !Kiosco.visible(DlgConfirmarTicket.class), 5000);
		// El primer hueco a más de 20 minutos.
		Timestamp hora = null;
		// Takes the first queue C slot more than 21 minutes away, one minute beyond the 20-minute
		// window of the immediate case, so the confirmation offers a reservation.
		for (RegistroHuecos h : TablaHuecos.getTablaHuecos().buscarDisponibles("C", Fecha.ahora(), 60)) {
			if (hora == null && h.horaCita.getTime() > System.currentTimeMillis() + 21 * MINUTO) {
				hora = h.horaCita;
			}
		}
		// Slot buttons are labelled with the hour in formatoHoraHM format.
		Kiosco.pulsar(ofrecer, Fecha.formatoHoraHM(hora));
		DlgConfirmarTicket confirmar = Kiosco.ventana(DlgConfirmarTicket.class);
		assertTrue(Kiosco.textos(confirmar).contains(Global.trad.valor("ReservarHoraPara")));
		Kiosco.pulsar(confirmar, "SÍ");
		// The reservation arrives as 416, with the chosen time in field 4 and the queue in field
		// 5.
		String[] p416 = Kiosco.recibido("416|" + gestor + "00000001R|").split("\\|");
		assertEquals(hora, Timestamp.valueOf(p416[4]));
		assertEquals("C", p416[5]);
		// timerCierraAviso must have stopped once the offer closed.
		assertFalse("la oferta cerrada no sigue contando", ofrecer.timerCierraAviso.isRunning());

		// The kiosk then asks whether the holder is present and shows the NIF. SÍ sends a 413
		// whose field 3 is the NIF and field 6 is "P", and a C ticket follows.
		DlgConfirmarNoPresente presente = Kiosco.ventana(DlgConfirmarNoPresente.class);
		assertTrue(Kiosco.textos(presente).contains("00000001R"));
		Kiosco.pulsar(presente, "SÍ");
		String[] p413 = Kiosco.recibido("413|" + gestor).split("\\|");
		assertEquals("00000001R", p413[3]);
		assertEquals("P", p413[6]);
		assertTrue(ticketVisualDelServidor().startsWith("C"));
	}

	static long veces(String texto) {
		// Holds the lineas lock because the reader thread keeps appending. " <- " marks lines the
		// server received.
		synchronized (Kiosco.lineas) {
			return Kiosco.lineas.stream().filter(l -> l.contains(" <- ") && l.contains(texto)).count();
		}
	}

	/** Pulsa las teclas del teclado en pantalla, una a una. */
	static void teclear(DlgTecladoVirtual teclado, String texto) {
		// The ◄ key showing means the keyboard is ready. Each character is pressed through
		// invokeLater, so the presses run in order on the Swing thread.
		Kiosco.esperar(() -> Kiosco.boton(teclado, "◄") != null, 5000);
		for (char c : texto.toCharArray()) {
			Kiosco.pulsar(teclado, "" + c);
		}
	}

	static void cerrarAviso(DlgAsesores aviso) {
		// The button text comes from the translation, so it matches the current language.
		Kiosco.pulsar(aviso, Global.trad.valor("Aceptar"));
		Kiosco.esperar(() -> !aviso.isShowing(), 5000);
	}

	/**
	 * El ticket visual que aparece, comprobado contra el número del último 405 que mandó el
	 * servidor; lo cierra y devuelve el número.
	 */
	static String ticketVisualDelServidor() throws Exception {
		DlgTicketVisual visual = Kiosco.ventana(DlgTicketVisual.class);
		String ultimo = null;
		synchronized (Kiosco.lineas) {
			for (String s : Kiosco.lineas) {
				// " -> " marks lines the server sent. The loop keeps the last 405, and field 13 of
				// that line after splitting on "|" is the ticket number.
				if (s.contains(" -> ") && s.contains("] 405|")) {
					ultimo = s.substring(s.indexOf("] 405|") + 2).split("\\|")[13];
				}
			}
		}
		assertTrue(Kiosco.textos(visual), Kiosco.textos(visual).contains(ultimo));
		Kiosco.pulsar(visual, Global.trad.valor("Aceptar"));
		Kiosco.esperar(() -> !visual.isShowing(), 5000);
		return ultimo;
	}
}
