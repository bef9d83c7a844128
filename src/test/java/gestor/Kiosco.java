package gestor;

import gestor.utiles.Global;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Arranca el servidor simulado en otro proceso y el autoservicio como lo une Main, y maneja sus
 * ventanas desde las pruebas.
 */
public class Kiosco {

	static Process servidor;
	static PrintWriter consola;
	static final List<String> lineas = new ArrayList<>();
	static int puerto;

	static int puertoLibre() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/** Servidor simulado con los datos de la carpeta (por defecto los de stubs/). */
	static void arrancarServidor(File datos, int puertoServidor) throws Exception {
		puerto = puertoServidor;
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path"),
				"servidor.ServidorSimulado", "" + puerto, datos.getAbsolutePath(), "ServidorPruebas");
		pb.redirectErrorStream(true);
		servidor = pb.start();
		consola = new PrintWriter(new OutputStreamWriter(servidor.getOutputStream(), StandardCharsets.UTF_8), true);
		Thread lector = new Thread(() -> {
			try (BufferedReader br = new BufferedReader(new InputStreamReader(servidor.getInputStream(), StandardCharsets.UTF_8))) {
				String l;
				while ((l = br.readLine()) != null) {
					synchronized (lineas) {
						lineas.add(l);
					}
				}
			} catch (Exception e) {
			}
		});
		lector.setDaemon(true);
		lector.start();
		Runtime.getRuntime().addShutdownHook(new Thread(servidor::destroy));
		esperar(() -> hay("Servidor simulado"), 10000);
	}

	static void arrancarServidor() throws Exception {
		arrancarServidor(new File("../stubs/datos-servidor"), puertoLibre());
	}

	static void pararServidor() throws Exception {
		servidor.destroy();
		servidor.waitFor();
	}

	/** Línea que el servidor manda tal cual a los autoservicios. */
	static void mandar(String linea) {
		consola.println(linea);
	}

	static boolean hay(String texto) {
		synchronized (lineas) {
			for (String l : lineas) {
				if (l.contains(texto)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Espera a que el servidor reciba un mensaje que empieza así y lo devuelve. */
	static String recibido(String inicio) {
		String[] r = new String[1];
		esperar(() -> {
			synchronized (lineas) {
				for (String l : lineas) {
					int i = l.indexOf("] ");
					if (l.contains(" <- ") && i > 0 && l.substring(i + 2).startsWith(inicio)) {
						r[0] = l.substring(i + 2);
						return true;
					}
				}
			}
			return false;
		}, 10000);
		return r[0];
	}

	/** El autoservicio, arrancado como lo hace Main con ejecutarSinDescargar, contra el servidor. */
	static Main arrancarKiosco() throws Exception {
		return arrancarKiosco(puerto, c -> { });
	}

	/**
	 * Con el servidor principal en ese puerto y el secundario en el del servidor simulado; ajustes
	 * cambia la configuración cargada antes de que se conecte y se cree el panel.
	 */
	static Main arrancarKiosco(int principal, Consumer<Configuracion> ajustes) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			Main m = new Main();
			m.args = new gestor.utiles.Parametros(new String[] { "ejecutarSinDescargar", "desarrollo" });
			m.conf.ipServidor = "127.0.0.1";
			m.conf.puertoIpServidor = principal;
			m.conf.ipServidorSec = "127.0.0.1";
			m.conf.puertoIpServidorSec = puerto;
			ajustes.accept(m.conf);
		});
		SwingUtilities.invokeLater(() -> Global.mainForm.comenzarAplicacion());
		esperar(() -> Global.panel != null && Global.panel.isShowing(), 20000);
		return Global.mainForm;
	}

	static void esperar(BooleanSupplier condicion, long ms) {
		long fin = System.currentTimeMillis() + ms;
		while (!condicion.getAsBoolean()) {
			if (System.currentTimeMillis() > fin) {
				throw new AssertionError("Tiempo de espera agotado");
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** La ventana visible de esa clase, cuando aparece. */
	@SuppressWarnings("unchecked")
	static <T extends Window> T ventana(Class<T> tipo) {
		Window[] r = new Window[1];
		esperar(() -> {
			for (Window w : Window.getWindows()) {
				if (tipo.isInstance(w) && w.isShowing()) {
					r[0] = w;
					return true;
				}
			}
			return false;
		}, 10000);
		return (T) r[0];
	}

	static boolean visible(Class<? extends Window> tipo) {
		for (Window w : Window.getWindows()) {
			if (tipo.isInstance(w) && w.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Pulsa el botón visible de la ventana cuyo texto contiene ese. */
	static void pulsar(Container c, String texto) {
		AbstractButton b = boton(c, texto);
		if (b == null) {
			throw new AssertionError("No hay botón " + texto);
		}
		SwingUtilities.invokeLater(b::doClick);
	}

	static AbstractButton boton(Container c, String texto) {
		for (Component h : c.getComponents()) {
			if (h instanceof AbstractButton && h.isShowing() && ((AbstractButton) h).getText() != null
					&& ((AbstractButton) h).getText().contains(texto)) {
				return (AbstractButton) h;
			}
			if (h instanceof Container) {
				AbstractButton b = boton((Container) h, texto);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Una tecla del teclado físico (pulsada y escrita) en el primer campo de texto de la ventana. */
	static void tecla(Container c, int codigo, char caracter) {
		JTextField campo = campo(c);
		enSwing(() -> {
			campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, codigo, caracter));
			campo.dispatchEvent(new KeyEvent(campo, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, caracter));
		});
	}

	static JTextField campo(Container c) {
		for (Component h : c.getComponents()) {
			if (h instanceof JTextField && h.isShowing()) {
				return (JTextField) h;
			}
			if (h instanceof Container && campo((Container) h) != null) {
				return campo((Container) h);
			}
		}
		return null;
	}

	/** Los textos de las etiquetas visibles, en una línea. */
	static String textos(Container c) {
		StringBuilder sb = new StringBuilder();
		for (Component h : c.getComponents()) {
			if (h instanceof JLabel && h.isShowing()) {
				sb.append(((JLabel) h).getText()).append(" | ");
			}
			if (h instanceof Container) {
				sb.append(textos((Container) h));
			}
		}
		return sb.toString();
	}

	/** Ejecuta en el hilo de Swing sin esperar (los diálogos modales lo detienen). */
	static void enSwing(Runnable r) {
		SwingUtilities.invokeLater(r);
	}
}
