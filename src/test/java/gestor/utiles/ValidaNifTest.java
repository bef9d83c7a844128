package gestor.utiles;

import static org.junit.Assert.*;

import org.junit.Test;

/** Dígitos y letras de control de los documentos que el autoservicio acepta. */
public class ValidaNifTest {

	final ValidaNif v = new ValidaNif();

	@Test
	public void dniConSuLetraDeControl() {
		assertTrue(v.checkNif(" 12345678z "));
		assertFalse(v.checkNif("12345678A"));
		assertFalse(v.checkNif("1234567Z"));
		assertFalse(v.checkNif(null));
	}

	@Test
	public void nieCambiaXYZPor012() {
		assertTrue(v.checkNif("X1234567L"));
		assertTrue(v.checkNif("Z1234567R"));
		assertFalse(v.checkNif("Y1234567L"));
	}

	@Test
	public void cifConDigitoOLetraDeControl() {
		// 1234567: impares doblados 2+6+(1+0)+(1+4) y pares 2+4+6 suman 26: control 4 o 'D'.
		assertTrue(v.checkNif("B12345674"));
		assertTrue(v.checkNif("B1234567D"));
		assertFalse(v.checkNif("B12345675"));
		assertFalse(v.checkNif("B1234567E"));
		// Suma múltiplo de 10: el control es 0 o 'J'.
		assertTrue(v.checkNif("A00000000"));
		assertTrue(v.checkNif("A0000000J"));
		assertFalse(v.checkNif("I12345674"));
	}

	@Test
	public void documentoSinNifDeNueveCaracteresOMas() {
		assertTrue(v.checkNif("#12345678"));
		assertFalse(v.checkNif("#1234567"));
	}
}
