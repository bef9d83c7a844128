/*
 * Checks identity codes by format and check character: DNI by number mod 23, NIE after mapping its
 * leading letter to a digit, CIF by a digit sum; '#' codes need only length.
 */
package gestor.utiles;

/**
 * Comprueba los documentos de identificación: DNI, NIE, CIF y los documentos sin NIF que empiezan
 * por '#'.
 */
public class ValidaNif {

	static final String LETRAS_DNI = "TRWAGMYFPDXBNJZSQVHLCKE";
	static final String LETRAS_CIF = "JABCDEFGHI";

	public boolean checkNif(String nif) {
		if (nif == null) {
			return false;
		}
		nif = nif.trim().toUpperCase();
		if (nif.startsWith("#")) {
			return nif.length() >= 9;
		}
		if (nif.matches("[0-9]{8}[A-Z]")) {
			return letraDni(nif.substring(0, 8)) == nif.charAt(8);
		}
		if (nif.matches("[XYZ][0-9]{7}[A-Z]")) {
			// X, Y, Z become 0, 1, 2: Y1234567 is checked as 11234567.
			String numero = "XYZ".indexOf(nif.charAt(0)) + nif.substring(1, 8);
			return letraDni(numero) == nif.charAt(8);
		}
		if (nif.matches("[ABCDEFGHJKLMNPQRSUVW][0-9]{7}[0-9A-J]")) {
			int suma = 0;
			for (int i = 1; i <= 7; i++) {
				int d = nif.charAt(i) - '0';
				if (i % 2 == 1) {
					d = d * 2;
					// Odd positions are doubled and their digits added: 7 gives 14, then 5.
					d = d / 10 + d % 10;
				}
				suma += d;
			}
			// Example: sum 23 gives control 7, so '7' or 'G' is accepted.
			int control = (10 - suma % 10) % 10;
			char c = nif.charAt(8);
			return c == (char) ('0' + control) || c == LETRAS_CIF.charAt(control);
		}
		return false;
	}

	char letraDni(String numero) {
		return LETRAS_DNI.charAt((int) (Long.parseLong(numero) % 23));
	}
}
