package gestor;

import javax.swing.JPanel;

/**
 * Panel de los diálogos, en el color de panel de la configuración.
 */
public class MiPanel extends JPanel {

	public MiPanel() {
		setBackground(Configuracion.instanciaUnica().colorPanel);
	}
}
