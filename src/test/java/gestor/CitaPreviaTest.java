package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gestor.datos.TablaCandidatos;
import gestor.utiles.Global;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

/** Llegada con cita concertada: se identifica por NIF, confirma su cita y recoge el ticket. */
public class CitaPreviaTest {

	@BeforeClass
	public static void arrancar() throws Exception {
		// Las citas de ejemplo, dos que llegan tarde: con retraso (-5) y con penalización (-20), y
		// una con el ticket ya emitido en una cola inactiva (F), que no es un servicio del puesto
		File datos = Files.createTempDirectory("citas").toFile();
		for (File f : new File("../stubs/datos-servidor").listFiles()) {
			Files.copy(f.toPath(), new File(datos, f.getName()).toPath());
		}
		Files.write(new File(datos, "citas.txt").toPath(),
				("33333333P|RUIZ GIL, ROSA|-5|C|||\n44444444A|SANZ MOLINA, IVÁN|-20|C|||\n"
						+ "55555555K|GIL PONS, MARTA|-10|F|P|F001|\n55555555K|GIL PONS, MARTA|+40|C|||\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		Files.write(new File(datos, "colas.txt").toPath(), "F|Otros trámites|I|Sala de espera 1|\n".getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.APPEND);
		Kiosco.arrancarServidor(datos, Kiosco.puertoLibre());
		Kiosco.arrancarKiosco();
		int ultima = Integer.parseInt(mensajes(" -> ", "403|", "44444444A", 1).get(0)[1]);
		Kiosco.esperar(() -> TablaCandidatos.getTablaCandidatos().getRegistro(ultima) != null, 10000);
	}

	@Test
	public void citaEnHoraDaTicket() {
		// Cerrar la ficha no da ticket
		Kiosco.enSwing(() -> Global.panel.procesarNifSinMostrar("12345678Z"));
		DlgConfirmarCita cerrada = Kiosco.ventana(DlgConfirmarCita.class);
		Kiosco.pulsar(cerrada, "Cerrar");
		Kiosco.esperar(() -> !cerrada.isShowing(), 5000);

		Kiosco.pulsar(Global.panel, "CITA CONCERTADA");
		DlgPedirNif teclado = Kiosco.ventana(DlgPedirNif.class);
		// Un DNI en el teclado se busca al octavo carácter, sin su letra
		for (char c : "12345678".toCharArray()) {
			Kiosco.pulsar(teclado, "" + c);
		}
		DlgConfirmarCita ficha = Kiosco.ventana(DlgConfirmarCita.class);
		assertTrue(Kiosco.textos(ficha).contains("NIF: 12345678Z"));
		Kiosco.pulsar(ficha, "Emitir ticket");
		String[] cita = mensajes(" <- ", "413|", "12345678Z", 1).get(0);
		assertEquals("P", cita[6]);
		assertEquals("en hora cuenta la hora de la cita", cita[5], cita[7]);
		String ticket = mensajes(" -> ", "405|", "12345678Z", 1).get(0)[13];
		assertTrue(ticket, recogerTicket().contains(ticket));
		Kiosco.pulsar(teclado, "Salir");
		Kiosco.esperar(() -> !teclado.isShowing(), 5000);
		assertEquals(1, mensajes(" <- ", "413|", "12345678Z", 0).size());
	}

	/** Tarde dentro de los márgenes: en la hora de llegada, o 15 minutos después si pasa de 10. */
	@Test
	public void llegadaConRetraso() {
		long[] penalizacion = { 0, 15 * 60000 };
		String[] nifs = { "33333333P", "44444444A" };
		for (int i = 0; i < 2; i++) {
			String nif = nifs[i];
			Kiosco.enSwing(() -> Global.panel.procesarNifSinMostrar(nif));
			Kiosco.pulsar(Kiosco.ventana(DlgConfirmarCita.class), "Emitir ticket");
			String[] cita = mensajes(" <- ", "413|", nif, 1).get(0);
			assertEquals("P", cita[6]);
			assertEquals(nif, penalizacion[i], Timestamp.valueOf(cita[7]).getTime() - Timestamp.valueOf(cita[9]).getTime());
			recogerTicket();
		}
	}

	@Test
	public void citasVinculadasUnTicketParaElGrupo() {
		Kiosco.enSwing(() -> Global.panel.procesarNifSinMostrar("87654321X"));
		DlgConfirmarCita ficha = Kiosco.ventana(DlgConfirmarCita.class);
		String textos = Kiosco.textos(ficha);
		assertTrue(textos, textos.contains("citas vinculadas"));
		Kiosco.pulsar(ficha, "Emitir ticket");
		// La primera se presenta; la otra queda vinculada (X) con la misma hora calculada
		List<String[]> citas = mensajes(" <- ", "413|", "87654321X", 2);
		assertEquals("P", citas.get(0)[6]);
		assertEquals("X", citas.get(1)[6]);
		assertTrue(citas.get(0)[5].compareTo(citas.get(1)[5]) < 0);
		assertEquals(citas.get(0)[7], citas.get(1)[7]);
		recogerTicket();
		assertEquals(2, mensajes(" <- ", "413|", "87654321X", 0).size());
	}

	@Test
	public void variasCitasSeEligeUna() {
		// Cancelar la lista no cambia nada
		Kiosco.enSwing(() -> Global.panel.procesarNifSinMostrar("X1234567L"));
		Kiosco.pulsar(Kiosco.ventana(DlgSeleccionarCitaPrevia.class), "Cancelar");
		Kiosco.esperar(() -> !Kiosco.visible(DlgSeleccionarCitaPrevia.class), 5000);
		// Con un ticket ya emitido en una cola que no es un servicio del puesto se ve su código
		Kiosco.enSwing(() -> Global.panel.procesarNifSinMostrar("55555555K"));
		DlgSeleccionarCitaPrevia pendiente = Kiosco.ventana(DlgSeleccionarCitaPrevia.class);
		assertTrue(Kiosco.textos(pendiente), Kiosco.textos(pendiente).contains(": F |"));
		Kiosco.pulsar(pendiente, "Cancelar");
		Kiosco.esperar(() -> !pendiente.isShowing(), 5000);

		// En el teclado, un NIF que empieza por letra se busca solo al noveno carácter
		Kiosco.pulsar(Global.panel, "CITA CONCERTADA");
		DlgPedirNif teclado = Kiosco.ventana(DlgPedirNif.class);
		for (char c : "X1234567L".toCharArray()) {
			Kiosco.pulsar(teclado, "" + c);
		}
		DlgSeleccionarCitaPrevia lista = Kiosco.ventana(DlgSeleccionarCitaPrevia.class);
		assertFalse(Kiosco.boton(lista, "Ya atendida").isEnabled());
		AbstractButton emitir = Kiosco.boton(lista, "Emitir ticket");
		Kiosco.pulsar(lista, "Emitir ticket");
		String[] cita = mensajes(" <- ", "413|", "X1234567L", 1).get(0);
		assertEquals("" + emitir.getClientProperty("id"), cita[2]);
		assertEquals("P", cita[6]);
		recogerTicket();
		assertFalse(teclado.isShowing());
		assertFalse("el teclado cerrado no vuelve a contar", teclado.timerCierraAviso.isRunning());
		assertEquals(1, mensajes(" <- ", "413|", "X1234567L", 0).size());
	}

	/** Fuera de hora, con el ticket ya emitido o sin cita: se informa y no cambia nada. */
	@Test
	public void sinTicketNoCambiaNada() throws Exception {
		String[][] casos = { { "11111111H", "Llega tarde a su cita" }, { "22222222J", "Ticket ya emitido" } };
		for (String[] caso : casos) {
			Kiosco.enSwing(() -> Global.panel.procesarNifSinMostrar(caso[0]));
			DlgConfirmarCita ficha = Kiosco.ventana(DlgConfirmarCita.class);
			assertTrue(Kiosco.textos(ficha).contains(caso[1]));
			assertEquals(null, Kiosco.boton(ficha, "Emitir ticket"));
			Kiosco.pulsar(ficha, "Cerrar");
			Kiosco.esperar(() -> !ficha.isShowing(), 5000);
		}
		// En el teclado, un NIF que empieza por cifra se busca solo al octavo carácter
		Kiosco.pulsar(Global.panel, "CITA CONCERTADA");
		DlgPedirNif teclado = Kiosco.ventana(DlgPedirNif.class);
		for (char c : "98765432".toCharArray()) {
			Kiosco.pulsar(teclado, "" + c);
		}
		DlgMensajeGenerico aviso = Kiosco.ventana(DlgMensajeGenerico.class);
		String textos = Kiosco.textos(aviso);
		assertTrue(textos, textos.contains("98765432") && textos.contains("No tiene cita para hoy"));
		Kiosco.pulsar(aviso, "Aceptar");
		Kiosco.esperar(() -> !aviso.isShowing(), 5000);
		Kiosco.pulsar(teclado, "Salir");
		Kiosco.esperar(() -> !teclado.isShowing(), 5000);
		Thread.sleep(500);
		for (String[] caso : casos) {
			assertEquals(caso[0], 0, mensajes(" <- ", "413|", caso[0], 0).size());
		}
	}

	/** Cierra el ticket que sale en pantalla y devuelve sus textos. */
	static String recogerTicket() {
		DlgTicketVisual ticket = Kiosco.ventana(DlgTicketVisual.class);
		String textos = Kiosco.textos(ticket);
		Kiosco.pulsar(ticket, "Aceptar");
		Kiosco.esperar(() -> !ticket.isShowing(), 5000);
		return textos;
	}

	/** Los mensajes recibidos (" <- ") o enviados (" -> ") por el servidor con ese NIF, al menos n. */
	static List<String[]> mensajes(String sentido, String codigo, String nif, int n) {
		List<String[]> r = new ArrayList<>();
		Kiosco.esperar(() -> {
			r.clear();
			synchronized (Kiosco.lineas) {
				for (String l : Kiosco.lineas) {
					int i = l.indexOf("] ");
					if (l.contains(sentido) && i > 0 && l.startsWith(codigo, i + 2) && l.contains("|" + nif + "|")) {
						r.add(l.substring(i + 2).split("\\|", -1));
					}
				}
			}
			return r.size() >= n;
		}, 10000);
		return r;
	}
}
