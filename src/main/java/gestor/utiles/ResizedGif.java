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
            // The scale is applied to a copy of g moved to x,y, so the caller's g is left as it
            // was.
            Graphics2D gr2=(Graphics2D)g.create();
            gr2.translate(x, y);
            gr2.scale(sx, sy);
            super.paintIcon(c, gr2, 0, 0);
            gr2.dispose();
        }
    }
