/*
 * Shows a modal, undecorated help dialog that renders HTML pages from Global.generadorAyuda,
 * starting either at a menu page (iniciar) or at one queue's page (iniciarEnColaEspecifica).
 * Clicked links go through navegar, which loads a queue's generated page and sets the ticket
 * button, or loads the link target directly. A Swing Timer is an inactivity timeout: mouse, key
 * and link activity restart it, and when it fires the dialog closes through cerrar. cerrar clears
 * colaSolicitada while the ticket button keeps it, so the caller can tell the two endings apart
 * once the modal setVisible call returns.
 */
package gestor;

import gestor.datos.RegistroCola;
import gestor.datos.TablaColas;
import gestor.utiles.GeneradorAyuda;
import gestor.utiles.Global;
import gestor.utiles.MiBoton;
import gestor.utiles.SmoothLabel;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JDialog;
import javax.swing.Timer;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.DefaultCaret;

public final class FormAyuda extends JDialog {

    /**
     * Owner window passed to the modal super constructor and used to centre the dialog.
     */
    PanelTactil padre;
    /**
     * Queue whose page is shown, taken from a "cola=" link or from iniciarEnColaEspecifica; cerrar
     * resets it to null, while solicitadoTicket leaves it set for the caller to read.
     */
    public String colaSolicitada;
    /**
     * Inactivity timer whose delay is segundosAyuda seconds; restarting it on each user action
     * means the dialog only closes after that many idle seconds.
     */
    Timer timer;

    /** Creates new form FormAyuda */
    public FormAyuda(PanelTactil padre, Font fuenteBoton) {
        super(padre, true);

        this.padre = padre;
        // The header image is copied out of the jar before the components are built.
        extraerGraficosJar();
        initComponents();
        // The dialog takes 85% of the screen width and 80% of its height, e.g. 1920x1080 gives
        // 1632x864.
        setSize((int) (java.awt.Toolkit.getDefaultToolkit().getScreenSize().getWidth() * 0.85), (int) (java.awt.Toolkit.getDefaultToolkit().getScreenSize().getHeight() * 0.80));
        setLocationRelativeTo(padre);

        if (!Configuracion.instanciaUnica().cursorVisible)
            this.setCursor(Global.mainForm.cursorTransparente);


        // Timer repeats by default, but cerrar stops it, so it fires once per idle period, e.g.
        // segundosAyuda = 30 closes after 30 s without activity.
        timer = new Timer(Configuracion.instanciaUnica().segundosAyuda * 1000, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                cerrar();
            }
        });
        // The content type must be HTML before any setText call, or the page markup would show as
        // plain text.
        html.setContentType("text/html");

        DefaultCaret caret = (DefaultCaret) html.getCaret();
        // With NEVER_UPDATE, replacing the text doesn't move the view to the caret; navegar
        // scrolls to the top explicitly instead.
        caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);

        ajustes(fuenteBoton);        
    }

    void extraerGraficosJar()
    {
        //Extrae de jar
         try {
            // The jar name is resolved against the working directory; any failure opening or
            // reading it is only printed and the dialog still opens.
            JarFile jar = new JarFile("Autoservicio.jar");
            extraer("ayuda/cabecera.jpg", jar);
            jar.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }

    }

    /**
     * Copies one jar entry to a file of the same relative path, skipping the copy when the file's
     * modification time already equals the entry's; IOExceptions are swallowed.
     */
    private void extraer(String path, java.util.jar.JarFile jar) {

        try {
            JarEntry entrada = jar.getJarEntry(path);
            // An entry missing from the jar leaves the disk untouched.
            if (entrada == null) {
                return;
            }

            // Resolved against the working directory; its parent folder must already exist for
            // FileOutputStream to open it.
            File salida = new File(path);

            long fechaInterna = entrada.getTime();
            if (salida.exists()) {
                long fechaExterna = salida.lastModified();
                // Equal times mean the file was written by an earlier run, since the copy below
                // stamps it with the entry's time.
                if (fechaInterna == fechaExterna) {
                    return;
                }
            }

            try (java.io.InputStream is = new java.io.BufferedInputStream(jar.getInputStream(entrada));
                    java.io.OutputStream os = new java.io.BufferedOutputStream(new java.io.FileOutputStream(salida))) {

                byte[] bufer = new byte[2048];
                while (true) {
                    int nBytes = is.read(bufer);
                    // read returns -1 at end of stream, which ends the loop; a full buffer moves
                    // 2048 bytes per pass.
                    if (nBytes <= 0) {
                        break;
                    }
                    os.write(bufer, 0, nBytes);
                }
            }
            // Stamping the entry's time on the copy lets the next run detect it as current and
            // skip it.
            salida.setLastModified(fechaInterna);
        } catch (java.io.IOException e) {
        }
    }

    /**
     * Entry point for the general help: shows the menu page without the second close button.
     */
    public void iniciar() {

        timer.start();
        cargarMenu();
        btCerrar2.setVisible(false);

        // For a modal dialog this call blocks until the dialog is hidden, so it must come after
        // all setup.
        setVisible(true);
    }

    /**
     * Opens straight on one queue's help page, without a way back to the menu.
     */
    public void iniciarEnColaEspecifica(String cola) {

        timer.start();
        colaSolicitada = cola;

        // These checks only ever hide the ticket button and never show it, so its visibility
        // otherwise stays as earlier use of the dialog left it.
        if (!TablaColas.getTablaColas().contieneCola(cola)) {
            btTicket.setVisible(false);
        }

        String texto = Global.generadorAyuda.pagina(cola);
        // A queue with no help page of its own gets a generated placeholder page instead.
        if (texto.equals(""))
            texto = Global.generadorAyuda.generarPaginaVacia(cola);

        html.setText(texto);
        panelBotones.setVisible(true);
        btMenu.setVisible(false);

        GeneradorAyuda.DatoXml datosAyuda = Global.generadorAyuda.datosayuda(cola);

        if (datosAyuda != null) {
            // Permitir o no la solicitud de ticket.
            if (!datosAyuda.tique) {
                btTicket.setVisible(false);
            }

        }


        setVisible(true);
    }

    /**
     * Sets fonts and translated texts: buttons use 80% of the given font size, e.g. 30 pt gives 24
     * pt, while the title is fixed at 36 pt.
     */
    public void ajustes(Font fuenteBoton) {

        Font miFuente = fuenteBoton.deriveFont (fuenteBoton.getSize2D()*0.80F);

        btMenu.setFont(miFuente);
        btMenu.setText(Global.trad.valor("VolverAlMenu"));

        btTicket.setFont(miFuente);
        btTicket.setText(Global.trad.valor("ObtenerTicket"));


        btCerrar.setFont(miFuente);
        btCerrar.setText(Global.trad.valor("Cerrar"));

        btCerrar2.setFont(miFuente);
        btCerrar2.setText(Global.trad.valor("Cerrar"));
        
        lbTitulo.setFont(fuenteBoton.deriveFont(36.0F));
        lbTitulo.setText(Global.trad.valor("Ayuda"));

    }

    /**
     * Restarts the idle timeout, shows the menu page and hides the button panel; navegar makes the
     * panel visible again after the next link click.
     */
    void cargarMenu() {
        timer.restart();
        html.setText(Global.generadorAyuda.pagina("menu"));
        panelBotones.setVisible(false);
    }

    /**
     * Handles only ACTIVATED events, i.e. clicks, so hovering over links neither navigates nor
     * restarts the timer; any exception is swallowed, leaving the current page shown.
     */
    void navegar(HyperlinkEvent evt) {
        try {
            if (evt.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                timer.restart();
                String destino = evt.getDescription();
                // A "cola=X" link selects queue X, e.g. "cola=A" gives "A", and renders its
                // generated page. The ticket button follows the queue's tique flag but is always
                // hidden for a special queue, or for a queue without help data.
                if (destino.startsWith("cola=")) {
                    colaSolicitada = destino.substring(5);
                    html.setText(Global.generadorAyuda.pagina(colaSolicitada));

                    GeneradorAyuda.DatoXml datosAyuda = Global.generadorAyuda.datosayuda(colaSolicitada);
                    
                    btTicket.setVisible(datosAyuda != null && datosAyuda.tique);
                    RegistroCola regCola = TablaColas.getTablaColas().buscar(colaSolicitada);

                    if (regCola != null && regCola.colaEspecial) {

                        btTicket.setVisible(false);
                    }

                    // Returns the view to the top of the new page, since the caret policy keeps
                    // setText from scrolling.
                    html.scrollRectToVisible(new Rectangle(0, 0, 1, 1));

                } else {

                    try {
                        // Any other link is loaded as a URL in the same pane; if loading fails the
                        // current page stays.
                        html.setPage(destino);
                    } catch (Exception exc) {
                    }
                }
                // Reached after every handled click, so the panel hidden by cargarMenu reappears
                // on any navigation.
                panelBotones.setVisible(true);
            }

        } catch (Exception e) {
        }
    }

    /**
     * Ends the dialog without a ticket: clearing colaSolicitada first tells the caller that no
     * queue was requested.
     */
    void cerrar() {
        colaSolicitada = null;
        timer.stop();
        setVisible(false);
    }

    /**
     * Ends the dialog for a ticket request, keeping colaSolicitada so the caller can read which
     * queue was chosen.
     */
    void solicitadoTicket() {

        timer.stop();
        setVisible(false);
    }

    void resetTimer() {
        timer.restart();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // Builds the layout: a title bar with the close button at the top, the scrollable HTML
        // pane in the centre, and the menu, second close and ticket buttons at the bottom.
        jPanel1 = new javax.swing.JPanel();
        panelSuperior = new javax.swing.JPanel();
        btCerrar = new MiBoton();
        lbTitulo = new SmoothLabel();
        panelHtml = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        html = new javax.swing.JEditorPane();
        panelBotones = new javax.swing.JPanel();
        btTicket = new MiBoton();
        btMenu = new MiBoton();
        btCerrar2 = new MiBoton();

        setUndecorated(true);
        // Mouse presses, mouse moves and key presses on the dialog each restart the idle timeout.
        addMouseListener(new java.awt.event.MouseAdapter() {
            public void mousePressed(java.awt.event.MouseEvent evt) {
                formMousePressed(evt);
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

        jPanel1.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204), 4));
        jPanel1.setLayout(new java.awt.BorderLayout());

        panelSuperior.setBackground(new java.awt.Color(153, 153, 153));
        panelSuperior.setMaximumSize(new java.awt.Dimension(32767, 75));
        panelSuperior.setMinimumSize(new java.awt.Dimension(10, 75));
        panelSuperior.setPreferredSize(new java.awt.Dimension(10, 75));

        btCerrar.setText("Cerrar");
        btCerrar.setFocusable(false);
        btCerrar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCerrarActionPerformed(evt);
            }
        });

        lbTitulo.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbTitulo.setText("Ayuda");

        org.jdesktop.layout.GroupLayout panelSuperiorLayout = new org.jdesktop.layout.GroupLayout(panelSuperior);
        panelSuperior.setLayout(panelSuperiorLayout);
        panelSuperiorLayout.setHorizontalGroup(
            panelSuperiorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelSuperiorLayout.createSequentialGroup()
                .add(36, 36, 36)
                .add(lbTitulo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 316, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 278, Short.MAX_VALUE)
                .add(btCerrar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 158, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(27, 27, 27))
        );
        panelSuperiorLayout.setVerticalGroup(
            panelSuperiorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panelSuperiorLayout.createSequentialGroup()
                .addContainerGap()
                .add(panelSuperiorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btCerrar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 41, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lbTitulo, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 53, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel1.add(panelSuperior, java.awt.BorderLayout.NORTH);

        panelHtml.setPreferredSize(new java.awt.Dimension(100, 80));
        panelHtml.setLayout(new java.awt.BorderLayout());

        jScrollPane1.setBorder(null);

        // The 100-pixel left and right empty borders act as side margins for the HTML text.
        html.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 100, 1, 100));
        html.setEditable(false);
        html.setDoubleBuffered(true);
        html.setVerifyInputWhenFocusTarget(false);
        html.addHyperlinkListener(new javax.swing.event.HyperlinkListener() {
            public void hyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {
                htmlHyperlinkUpdate(evt);
            }
        });
        jScrollPane1.setViewportView(html);

        panelHtml.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jPanel1.add(panelHtml, java.awt.BorderLayout.CENTER);

        panelBotones.setBackground(new java.awt.Color(255, 255, 255));
        panelBotones.setMinimumSize(new java.awt.Dimension(0, 0));
        panelBotones.setPreferredSize(new java.awt.Dimension(815, 100));

        btTicket.setText("Obtener Ticket");
        btTicket.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btTicketActionPerformed(evt);
            }
        });

        btMenu.setText("Volver al men\u00fa");
        btMenu.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btMenuActionPerformed(evt);
            }
        });

        btCerrar2.setText("Cerrar");
        btCerrar2.setFocusable(false);
        // Both close buttons run the same handler, so either one clears colaSolicitada.
        btCerrar2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCerrarActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout panelBotonesLayout = new org.jdesktop.layout.GroupLayout(panelBotones);
        panelBotones.setLayout(panelBotonesLayout);
        panelBotonesLayout.setHorizontalGroup(
            panelBotonesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panelBotonesLayout.createSequentialGroup()
                .addContainerGap()
                .add(btMenu, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btCerrar2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 158, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 143, Short.MAX_VALUE)
                .add(btTicket, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 244, Short.MAX_VALUE)
                .addContainerGap())
        );
        panelBotonesLayout.setVerticalGroup(
            panelBotonesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelBotonesLayout.createSequentialGroup()
                .addContainerGap(31, Short.MAX_VALUE)
                .add(panelBotonesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btMenu, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 58, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btCerrar2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 41, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(btTicket, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 58, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        jPanel1.add(panelBotones, java.awt.BorderLayout.SOUTH);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Moving the mouse counts as activity and postpones the automatic close.
     */
    private void formMouseMoved(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMouseMoved
        resetTimer();
    }//GEN-LAST:event_formMouseMoved

    private void formMousePressed(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_formMousePressed
        resetTimer();
    }//GEN-LAST:event_formMousePressed

    private void formKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_formKeyPressed
        resetTimer();
    }//GEN-LAST:event_formKeyPressed

    /**
     * The ticket button hides the dialog without clearing colaSolicitada.
     */
    private void btTicketActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btTicketActionPerformed
        solicitadoTicket();
    }//GEN-LAST:event_btTicketActionPerformed

    private void btMenuActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btMenuActionPerformed
        cargarMenu();
    }//GEN-LAST:event_btMenuActionPerformed

    /**
     * Every hyperlink event reaches navegar, which filters out all but clicks.
     */
    private void htmlHyperlinkUpdate(javax.swing.event.HyperlinkEvent evt) {//GEN-FIRST:event_htmlHyperlinkUpdate
        navegar(evt);
    }//GEN-LAST:event_htmlHyperlinkUpdate

    private void btCerrarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCerrarActionPerformed
        cerrar();
    }//GEN-LAST:event_btCerrarActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btCerrar;
    private javax.swing.JButton btCerrar2;
    private javax.swing.JButton btMenu;
    private javax.swing.JButton btTicket;
    private javax.swing.JEditorPane html;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel lbTitulo;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelHtml;
    private javax.swing.JPanel panelSuperior;
    // End of variables declaration//GEN-END:variables
}
