package gestor.utiles;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Icon painted scaled to the size given in setSize. Until setSize is called it paints at its
 * natural size.
 */
public class ResizedGif extends ImageIcon
    {
        private double sx=1;
        private double sy=1;
        
        public ResizedGif(URL url)
        {
            super(url);
        }
        
        public void setSize (Dimension d)
        {
            // Example: a 100x50 icon with setSize(200x100) gives sx=2, sy=2.
            sx=(double) d.width / (double)this.getIconWidth();
            sy=(double) d.height / (double)this.getIconHeight();
        }
         
        @Override
        public void paintIcon(Component c, Graphics g, int x, int y)
        {
            Graphics2D gr2=(Graphics2D)g;
            gr2.scale(sx, sy);
            // The scale is applied to g, so the icon is drawn at 0,0 of the scaled space and x,y
            // are ignored.
            super.paintIcon(c, g, 0, 0);
        }
    }
