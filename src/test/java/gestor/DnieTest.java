/*
 * These tests simulate a DNIe reader with a plain file. The JDK keytool creates two EC key pairs
 * whose certificate subjects carry a serial number, surname and given name. Exporting a
 * certificate to the path given in the lector.simulado property acts as inserting the card, and
 * deleting that file acts as removing it. The tests check that the NIF and name from the
 * certificate reach the ticket request, and that the notice asking to remove the card closes once
 * the file is gone.
 */
package gestor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import gestor.utiles.Global;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** DNI electrónico en el lector simulado: el NIF sale de la tarjeta y se pide retirarla. */
public class DnieTest {

	/**
	 * Absolute, because this path is passed to the kiosk through a system property.
	 */
	static final File TARJETA = new File("dnie-prueba.der").getAbsoluteFile();
	static final File ALMACEN = new File("dnie-prueba.p12");
	static final File SIN_CITA = new File("dnie-sin-cita.der").getAbsoluteFile();

	@BeforeClass
	public static void arrancar() throws Exception {
		// The request below expects NIF 12345678Z and name "GARCIA LOPEZ, ANA", matching the
		// SERIALNUMBER, SURNAME and GIVENNAME of this subject.
		keytool("dnie", "-genkeypair", "-keyalg", "EC", "-validity", "30",
				"-dname", "SERIALNUMBER=IDCES-12345678Z, SURNAME=GARCIA LOPEZ, GIVENNAME=ANA, CN=GARCIA LOPEZ ANA");
		keytool("sincita", "-genkeypair", "-keyalg", "EC", "-validity", "30",
				"-dname", "SERIALNUMBER=IDCES-00000000T, SURNAME=PEREZ, GIVENNAME=LUIS, CN=PEREZ LUIS");
		keytool("sincita", "-exportcert", "-file", SIN_CITA.getPath());
		// El lector se crea en el constructor de Main.
		System.setProperty("lector.simulado", TARJETA.getPath());
		Kiosco.arrancarServidor();
		Kiosco.arrancarKiosco();
	}

	@AfterClass
	public static void borrar() {
		TARJETA.delete();
		ALMACEN.delete();
		SIN_CITA.delete();
	}

	@Test
	public void ticketConNifDeLaTarjetaYAvisoDeRetirarla() throws Exception {
		// Exporting writes the certificate at the watched path while the kiosk is already running.
		keytool("dnie", "-exportcert", "-file", TARJETA.getPath()); // se mete la tarjeta
		Kiosco.pulsar(Global.panel, "Registro de documentos");
		DlgConfirmarTicket confirmar = Kiosco.ventana(DlgConfirmarTicket.class);
		// La cola B pide NIF: no se ha abierto el teclado.
		assertFalse(Kiosco.visible(DlgTecladoVirtual.class));
		Kiosco.pulsar(confirmar, Global.trad.valor("SI"));
		String peticion = Kiosco.recibido("412|");
		// The last field "_usoDNIe" marks a ticket requested with the card, where AyudaTest sees
		// "_".
		assertTrue(peticion, peticion.matches("412\\|1\\|12345678Z\\|GARCIA LOPEZ, ANA\\|[^|]*\\|B\\|_usoDNIe"));

		DlgMensajeGenerico aviso = Kiosco.ventana(DlgMensajeGenerico.class);
		assertTrue(Kiosco.textos(aviso).contains(Global.trad.valor("ExtraigaTarjeta")));
		// delete returns true only if the file still existed, so the card had not been taken out
		// earlier.
		assertTrue(TARJETA.delete()); // se saca la tarjeta
		Kiosco.esperar(() -> !aviso.isShowing(), 5000);
	}

	/** Tarjeta sin cita metida con el teclado abierto y Salir: el aviso se cierra al sacarla. */
	@Test
	public void avisoDeRetirarlaAlSalirDelTeclado() throws Exception {
		Kiosco.pulsar(Global.panel, "CITA CONCERTADA");
		DlgPedirNif teclado = Kiosco.ventana(DlgPedirNif.class);
		// The card is inserted only once the NIF keypad has focus, so it is read while the keypad
		// is open.
		Kiosco.esperar(teclado::isActive, 5000);
		// Files.copy without options throws if the target already exists, so the card file must
		// have been removed before.
		Files.copy(SIN_CITA.toPath(), TARJETA.toPath());
		DlgMensajeGenerico sinCita = Kiosco.ventana(DlgMensajeGenerico.class);
		assertTrue(Kiosco.textos(sinCita).contains("00000000T"));
		Kiosco.pulsar(sinCita, "Aceptar");
		Kiosco.esperar(() -> !sinCita.isShowing(), 5000);
		Kiosco.pulsar(teclado, "Salir");
		DlgMensajeGenerico aviso = Kiosco.ventana(DlgMensajeGenerico.class);
		assertTrue(Kiosco.textos(aviso).contains(Global.trad.valor("ExtraigaTarjeta")));
		assertTrue(TARJETA.delete());
		Kiosco.esperar(() -> !aviso.isShowing(), 3000);
	}

	/**
	 * Builds the command as the keytool path, six fixed options (-keystore, -storepass, -alias
	 * with their values) and then the caller's arguments; for example, two arguments give an array
	 * of 2+7 = 9.
	 */
	static void keytool(String alias, String... args) throws Exception {
		String[] orden = new String[args.length + 7];
		orden[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(new String[] { "-keystore", ALMACEN.getPath(), "-storepass", "secreto", "-alias", alias }, 0,
				orden, 1, 6);
		System.arraycopy(args, 0, orden, 7, args.length);
		Process p = new ProcessBuilder(orden).redirectErrorStream(true).start();
		// Output is read fully before waitFor so a full pipe cannot stall keytool; it becomes the
		// assertion message if the exit code is not 0.
		String salida = new String(p.getInputStream().readAllBytes());
		assertEquals(salida, 0, p.waitFor());
	}
}
