/*
 * Label that turns on text antialiasing, then paints as a normal JLabel.
 */
package gestor.utiles;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JLabel;

/**
 * Etiqueta que dibuja el texto suavizado.
 */
public class SmoothLabel extends JLabel {

	@Override
	protected void paintComponent(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
				RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		// The hint is set first because the label text is drawn during this call.
		super.paintComponent(g);
	}
}
