/*
 * Renders a text string as an image sized to a JLabel, filling the glyph outlines with
 * Configuracion's light colour and stroking them with its dark colour. The font size is searched
 * once and kept in the static fontSize, so later calls reuse it whatever their text or label.
 */
package gestor;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;

public class GeneradorRotulo {

    static final Font fntBase = new Font("Arial", Font.BOLD | Font.ITALIC, 24);
    /**
     * Zero means "not yet computed"; after the first call it holds the size every later call draws
     * with.
     */
    public static float fontSize = 0;


    public static Image generaRotulo(String texto, JLabel rotulo) {

        // Slightly smaller than the label, e.g. a 300x60 label gives a 290x59 image.
        int ancho = rotulo.getWidth() - 10; // el .getWidth() devuelve el ancho absoluto
        int alto = rotulo.getHeight() - 1;

        BufferedImage bmp = new BufferedImage(ancho, alto, BufferedImage.TYPE_INT_RGB);

        Graphics2D g2 = (Graphics2D) bmp.getGraphics();

        g2.setBackground(rotulo.getBackground());
        g2.clearRect(0, 0, ancho, alto);



        RenderingHints rhints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        rhints.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        rhints.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);

        g2.addRenderingHints(rhints);

        FontRenderContext frc = g2.getFontRenderContext();
        TextLayout tly = null;


        // Solo la primera vez: busca el mayor tamaño de fuente que cabe en el rótulo
        if (fontSize == 0) {
            while (true) {

                Font fuente = fntBase.deriveFont(fontSize);
                tly = new TextLayout(texto, fuente, frc);

                Rectangle2D rec = tly.getBounds();

                // Grows in steps of 2 until the bounds reach alto - 2 or ancho - 10, e.g. 57 by
                // 280 px for a 300x60 label; the step back below keeps the last size that fit.
                if (!((rec.getHeight() < alto - 2) & (rec.getWidth() < ancho - 10))) {
                    break;
                }

                fontSize += 2;
            }

            fontSize -= 2;
        }

        Font fuente = fntBase.deriveFont(fontSize);
        tly = new TextLayout(texto, fuente, frc);

        //usa un transform para trasladar
        AffineTransform at = new AffineTransform();
        // Sets the baseline so the descenders end 2 pixels above the bottom edge, with a 1-pixel
        // left margin.
        at.translate(1, alto - tly.getDescent() - 2);

        //obtiene contorno de la transformada
        Shape contorno = tly.getOutline(at);

        g2.setColor(Configuracion.instanciaUnica().rotuloClaro);
        g2.fill(contorno);

        g2.setColor(Configuracion.instanciaUnica().rotuloOscuro);
        g2.draw(contorno);
        g2.dispose();

        return bmp;
    }


}
