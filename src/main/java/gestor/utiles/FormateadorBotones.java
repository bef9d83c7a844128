package gestor.utiles;

import gestor.Configuracion;

/**
 * Da formato html al texto de los botones de menu.ini.
 */
public class FormateadorBotones {

	/**
	 * El texto en el tamaño y color de TamañoTextoBoton/ColorTextoBoton y el detalle debajo en
	 * los de TamañoDetalleBoton/ColorDetalleBoton. Los botones de menú acaban en una flecha.
	 */
	public String formatear(String texto, String detalles, boolean esMenu) {
		Configuracion conf = Configuracion.instanciaUnica();
		StringBuilder sb = new StringBuilder("<html><center>");
		sb.append("<span style='font-size:").append(conf.ttbGrande).append("pt; color:")
				.append(conf.colorGrande).append("'>").append(texto);
		if (detalles != null) {
			sb.append("</span><br><span style='font-size:").append(conf.ttbChico).append("pt; color:")
					.append(conf.colorChico).append("'>").append(detalles);
		}
		// Al final del todo, donde PanelBotones.cambiaTitulo la quita del título.
		if (esMenu) {
			sb.append(" &#x25ba");
		}
		return sb.append("</span></center></html>").toString();
	}
}
