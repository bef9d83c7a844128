/*
 * Parses pipe-separated queue and appointment lines with RegistroCola and RegistroCandidatos and
 * checks every field by position. It also checks the defaults for optional or unreadable columns
 * and the errors for short or non-numeric lines. Each error must carry a message starting with
 * "Error en registro seriado".
 */
package gestor.datos;

import static org.junit.Assert.*;

import gestor.utiles.Fecha;

import java.util.Arrays;

import org.junit.Test;

/** Campos por posición de las líneas de colas y de citas que manda el servidor. */
public class RegistrosTest {

	static final String COLA = "7|B|Registro|3|12|1|-|0|0|-|-|Sala 1|-|-|1|0|-|Cerrada hoy";
	static final String CITA = "5|12345678Z|Ana|2026-12-17 09:30:00.0|P|2026-12-17 09:31:00.0|"
			+ "1970-01-01 01:00:00.0|2026-12-17 09:29:00.0|2026-12-17 09:32:00.0|M|2|B004|B|op1|"
			+ "mal|CE|V9|Tactil|NIU-000123|Mesa 4|2026-12-17 09:40:00.0";

	interface Lectura {
		void leer() throws Exception;
	}

	/**
	 * Passes only if leer throws. fail throws an AssertionError, which is not an Exception, so it
	 * escapes the catch and fails the test.
	 */
	static void error(Lectura l) {
		try {
			l.leer();
			fail("se esperaba un error de registro");
		} catch (Exception e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("Error en registro seriado"));
		}
	}

	static RegistroCola cola(String s) throws Exception {
		RegistroCola r = new RegistroCola();
		r.leerRegistroCompleto(s);
		return r;
	}

	static RegistroCandidatos cita(String s) throws Exception {
		RegistroCandidatos r = new RegistroCandidatos();
		r.leerRegistroCompleto(s);
		return r;
	}

	@Test
	public void colaCamposPorPosicion() throws Exception {
		RegistroCola r = cola(COLA);
		// The "1" and "0" columns read as true and false. For example, activa is 1 while
		// citaPrevia and cerrada are 0.
		assertEquals("7 B Registro 3 12 true false false Sala 1 true false Cerrada hoy",
				String.join(" ", "" + r.id, r.cola, r.descripcion, "" + r.bonificacion, "" + r.numero, "" + r.activa,
						"" + r.citaPrevia, "" + r.cerrada, r.textoSalaEspera, "" + r.nifObligatorio,
						"" + r.colaEspecial, r.textoCerrada));

		// citaPrevia and cerrada are 1 here and the NIF column is 0, yet nifObligatorio still
		// reads true.
		r = cola("8|C|Cita|0|0|1|-|1|1|-|-|null|-|Sala 2|0|1|-");
		assertEquals("\"null\" en la columna 11: sin texto de sala", " ", r.textoSalaEspera);
		assertTrue(r.citaPrevia && r.cerrada && r.colaEspecial);
		assertTrue("cita previa siempre pide NIF", r.nifObligatorio);
		assertEquals("columna 17 opcional", "", r.textoCerrada);
		// The same line without its last two columns is rejected.
		error(() -> cola("8|C|Cita|0|0|1|-|1|1|-|-|null|-|Sala 2|0"));
		// A non-numeric id is rejected.
		error(() -> cola(COLA.replaceFirst("7", "x")));
	}

	@Test
	public void citaCamposPorPosicion() throws Exception {
		RegistroCandidatos r = cita(CITA);
		assertEquals("5 12345678Z Ana 2026-12-17 09:30:00.0 P 2026-12-17 09:31:00.0 2026-12-17 09:29:00.0 "
				+ "2026-12-17 09:32:00.0 M 2 B004 B op1 CE V9 Tactil NIU-000123 Mesa 4 2026-12-17 09:40:00.0",
				String.join(" ", "" + r.id, r.nif, r.nombre, "" + r.horaCita, r.estado, "" + r.horaCalculada,
						"" + r.horaPresente, "" + r.horaCalculada2, r.turno, "" + r.citaMultiple, r.numeroTicket,
						r.cola, r.operador, r.codigoEstadistico, r.citaVinculada, r.codigoGestor, r.niu, r.mesa,
						"" + r.horaEstimada));
		// An unparseable time column leaves horaFinalizado at Fecha.TimestampNulo instead of
		// failing the record.
		assertEquals("una hora ilegible es la hora nula", Fecha.TimestampNulo, r.horaFinalizado);
		assertTrue(r.esCitaPrevia());
		r.niu = "  1234567 ";
		// "1234567" is seven characters once the spaces are ignored, which is enough to make
		// esCitaPrevia false.
		assertFalse("siete caracteres o menos: rollo", r.esCitaPrevia());
	}

	@Test
	public void citaIdaYVueltaConservaNiuYMesa() throws Exception {
		// toString must write the fields in the order leerRegistroCompleto reads them, so parsing
		// its output again gives identical text.
		String texto = cita(CITA).toString();
		RegistroCandidatos otra = cita(texto);
		assertEquals(texto, otra.toString());
		assertEquals("NIU-000123", otra.niu);
		assertEquals("Mesa 4", otra.mesa);
	}

	@Test
	public void citaConMenosDeVeintiunCamposEsUnError() {
		String[] cs = CITA.split("\\|");
		// CITA has 21 fields. Cutting it to 18 or 20 fields must fail, as must a non-numeric id.
		error(() -> cita(String.join("|", Arrays.copyOf(cs, 18))));
		error(() -> cita(String.join("|", Arrays.copyOf(cs, 20))));
		error(() -> cita(CITA.replaceFirst("5", "x")));
	}
}
