package gestor.utiles;

import java.util.Arrays;
import java.util.List;

/**
 * Argumentos de la línea de comandos.
 */
public class Parametros {

	List<String> args;

	public Parametros(String[] args) {
		this.args = Arrays.asList(args);
	}

	public boolean contiene(String parametro) {
		return args.contains(parametro);
	}
}
