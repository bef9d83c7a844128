/*
 * Modal screen saver. activar() captures the screen under the dialog with Robot, dims it by
 * scaling its alpha, shows it in fondo, and starts a one-second timer that moves the prompt label
 * around and bounces it off the edges. The first tick sets comenzado; after that a key press,
 * mouse press or mouse move calls desactivar(), which stops the timer and hides the dialog. ancho
 * and alto are read when the dialog is shown, and anchoPan and altoPan in activar.
 */
package gestor.utiles;

import gestor.Configuracion;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.Timer;

public final class SalvaPantalla extends JDialog {

    
    String textoAviso;
    Timer timer;
    boolean comenzado=false;    
    int ancho;
    int alto;
    int anchoPan;
    int altoPan;
    
    public SalvaPantalla() 
    {
	// Modal over Global.panel, so the setVisible(true) in activar blocks its caller until
	// desactivar hides the dialog.
	super(Global.panel, true);
	initComponents();
        textoAviso=Global.trad.valor("toqueLaPantalla");
        // A missing or blank translation falls back to a fixed Spanish HTML text.
        if(textoAviso==null || textoAviso.trim().length()==0)
            textoAviso="<html><center>toque la pantalla<br>para activarla</center></html>";
        label.setText(textoAviso);
        fondo.setBounds(getBounds());
        fondo.setBackground(Color.BLACK);
        timer=new Timer(1000,(e)->ticktimer());
    }   
     
    public void activar()
    {
        try
        {
            Robot robot = new Robot();
            // The capture uses the dialog's own bounds, taken before it is visible, so it holds
            // whatever lies under it.
            BufferedImage imgFondo = robot.createScreenCapture(getBounds());        
            BufferedImage img = new BufferedImage(imgFondo.getWidth(), imgFondo.getHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g=(Graphics2D)img.getGraphics();
            g.drawImage(imgFondo, 0, 0, null);

            // Only the fourth band, alpha, is scaled. A factor of 0.3 turns an opaque pixel's
            // alpha of 255 into about 76, so the black panel shows through and darkens the image.
            float[] factores={1.0F,1.0F,1.0F,Configuracion.instanciaUnica().factorSalvaPantalla};
            float[] desplazamientos={0,0,0,0};

            RescaleOp rop=new RescaleOp(factores, desplazamientos, null);
            rop.filter(img, img);
            // If the capture or the filter throws, fondo keeps its earlier icon and the saver
            // still starts.
            fondo.setIcon(new ImageIcon(img));
                              
        }catch(Exception ex){} 
        anchoPan=getWidth();
        altoPan=getHeight();
        // The timer is started before setVisible because a modal setVisible(true) does not return
        // until the dialog is hidden.
        timer.start();
        setVisible(true);
    }
    
    /**
     * Pixels moved per tick; deltaHor and deltaVer carry the current direction as plus or minus
     * paso.
     */
    int paso=25;
    int deltaHor=paso;
    int deltaVer=paso;
    
    void ticktimer()
    {
        // Input events before this first tick do not dismiss the saver, because every handler
        // checks comenzado.
        comenzado=true;
        Point p=label.getLocation();
        int x=p.x;
        int y=p.y;
        
        // Past the right edge the direction turns left. Below 0, x is set to -25 and then moved by
        // +25, so x = -10 lands at 0.
        if(x+ancho>anchoPan)
            deltaHor=-paso;
        else if(x<0)
        {
            deltaHor=paso;
            x=-deltaHor;
        }
        x+=deltaHor;
        
        
        // Same bounce on the vertical axis, with alto against altoPan.
        if(y+alto>altoPan)
            deltaVer=-paso;
        else if(y<0)
        {
            deltaVer=paso;
            y=-deltaVer;
        }
        y+=deltaVer;
        
        label.setLocation(x, y);
    }
    
    void desactivar()
    {
        comenzado=false;
        timer.stop();
        setVisible(false);
    }
    
   
    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new javax.swing.JPanel();
        label = new SmoothLabel();
        fondo = new javax.swing.JLabel();

        setBackground(new java.awt.Color(0, 0, 0));
        setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
        setForeground(new java.awt.Color(0, 0, 0));
        setResizable(false);
        setUndecorated(true);
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });
        addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                formMouseMoved(evt);
            }
        });
        addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                formKeyPressed(evt);
            }
        });
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
            }
        });

        jPanel1.setBackground(new java.awt.Color(0, 0, 0));

        label.setFont(new java.awt.Font("Tahoma", 0, 80));
        label.setForeground(new java.awt.Color(102, 102, 102));
        label.setText("jLabel1");
        label.setDoubleBuffered(true);
        jPanel1.add(label);

        fondo.setText("jLabel1");
        jPanel1.add(fondo);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void formKeyPressed(java.awt.event.KeyEvent evt)//GEN-FIRST:event_formKeyPressed
    {//GEN-HEADEREND:event_formKeyPressed
        evt.consume();
        if(comenzado)
            desactivar();
    }//GEN-LAST:event_formKeyPressed

    private void formComponentShown(java.awt.event.ComponentEvent evt)//GEN-FIRST:event_formComponentShown
    {//GEN-HEADEREND:event_formComponentShown
        // The label's size is read only once the dialog is laid out and shown; ticktimer uses it
        // for the right and bottom edge tests.
        ancho=label.getWidth();
        alto=label.getHeight();
        fondo.setLocation(0,0);
    }//GEN-LAST:event_formComponentShown

    private void formMousePressed(java.awt.event.MouseEvent evt)//GEN-FIRST:event_formMousePressed
    {//GEN-HEADEREND:event_formMousePressed
        evt.consume();
        if(comenzado)
            desactivar();
    }//GEN-LAST:event_formMousePressed

    private void formMouseMoved(java.awt.event.MouseEvent evt)//GEN-FIRST:event_formMouseMoved
    {//GEN-HEADEREND:event_formMouseMoved
        if(comenzado)
            desactivar();
    }//GEN-LAST:event_formMouseMoved

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JLabel fondo;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel label;
    // End of variables declaration//GEN-END:variables
}
