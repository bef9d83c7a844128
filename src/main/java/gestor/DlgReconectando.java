/*
 * Modal, borderless wait dialog that retries a connection once a second until a socket opens or
 * the user cancels. Showing the dialog starts timer, and each tick runs conectar. conectar stops
 * the timer and asks padre.comunicaciones to open the socket. On success it restores the link and
 * hides the dialog; on failure it flips alternar, updates the labels and starts the timer again.
 * Because of that stop-then-start, each wait is counted from the end of the previous attempt, not
 * its start. cancelar sets cancelado, stops the timer and hides the dialog.
 */
package gestor;

import gestor.utiles.Global;
import gestor.utiles.SmoothLabel;

public class DlgReconectando extends javax.swing.JDialog {

    Main padre;
    /**
     * Set true only by cancelar; a successful connection leaves it false.
     */
    boolean cancelado = false;
    /**
     * Counts the dots shown, cycling 1, 2, 3 and then resetting.
     */
    int puntos = 0;
    int segundosEspera = 2;
    private javax.swing.Timer timer = null;
    /**
     * Passed to abrirSock and flipped after each failed attempt, so consecutive attempts pass
     * opposite values.
     */
    boolean alternar = true;

    /**
     * Creates new form DlgReconectando
     */
    public DlgReconectando(Main padre) {
        super(padre, true);
        this.padre = padre;
        initComponents();
        // The first caption depends on the transport: a generic search message for UDP, otherwise
        // the host of the current socket.
        if (padre.conf.usandoUDP) {
            labelRotulo1.setText(Global.trad.valor("BuscandoServidor"));
        } else {
            labelRotulo1.setText(Global.trad.valor("IntentandoConectar") + " " + padre.comunicaciones.sock.getHost());
        }
        btCancelar.setText(Global.trad.valor("Cancelar"));

        if (!Configuracion.instanciaUnica().cursorVisible) {
            // poner cursor transparente
            setCursor(Global.mainForm.cursorTransparente);
        }
        // Period 1000 ms. It is started by formComponentShown, not here, so no attempt runs before
        // the dialog is visible.
        timer = new javax.swing.Timer(1000, new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                conectar();
            }
        });
        // Overrides pack's size to fit the fixed bounds below, which reach x 467 (8+459) and y 183
        // (156+27). A null argument to setLocationRelativeTo centres the dialog on the screen.
        setSize(475, 204);
        setLocationRelativeTo(null);
    }

    /**
     * principal picks which configured address the caption names. conectar passes the already
     * flipped alternar, so true shows ipServidor.
     */
    void ponerPuntos(boolean principal, boolean usandoUdp) {
        if (usandoUdp) {
            labelRotulo1.setText(Global.trad.valor("BuscandoServidor"));
        } else {
            labelRotulo1.setText(Global.trad.valor("IntentandoConectar")
                    + " " + (principal ? Configuracion.instanciaUnica().ipServidor
                                    : Configuracion.instanciaUnica().ipServidorSec)
            );
        }

        // Example: from 0, successive calls show one, two and three dots. The third call resets
        // puntos to 0 after building its text, so the fourth shows one dot again.
        puntos++;

        String texto = Global.trad.valor("PorFavorEspere");
        for (int i = 0; i < puntos; i++) {
            texto += ".";
        }
        if (puntos == 3) {
            puntos = 0;
        }
        labelRotulo2.setText(texto);
        this.repaint();
    }

    /**
     * Permite conectarnos de nuevo
     */
    public void conectar() {
        // Stopping first means no tick can arrive while abrirSock is still working.
        timer.stop();
        padre.comunicaciones.abrirSock(alternar);
        if (padre.comunicaciones.sock.abierto()) {
            padre.comunicaciones.restablecer();
            setVisible(false);
        } else {
            // Flipped before ponerPuntos, so the caption names the address matching the value the
            // next attempt will pass.
            alternar = !alternar;
            ponerPuntos(alternar, padre.conf.usandoUDP);
            timer.start();
        }
    }

    /**
     * Hiding ends the modal wait of the code that showed the dialog, and cancelado tells a cancel
     * apart from a successful reconnection.
     */
    void cancelar() {
        cancelado = true;
        timer.stop();
        setVisible(false);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jPanel1 = new MiPanel();
        labelRotulo1 = new SmoothLabel();
        labelRotulo2 = new SmoothLabel();
        btCancelar = new javax.swing.JButton();

        setResizable(false);
        setUndecorated(true);
        // The timer starts each time the dialog becomes visible, so showing it again resumes the
        // retries.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        jPanel1.setLayout(null);

        jPanel1.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 4, true));
        labelRotulo1.setFont(new java.awt.Font("Arial", 3, 18));
        labelRotulo1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        labelRotulo1.setText("Intentando conectar con ");
        jPanel1.add(labelRotulo1);
        labelRotulo1.setBounds(8, 52, 459, 20);

        labelRotulo2.setFont(new java.awt.Font("Arial", 3, 18));
        labelRotulo2.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        labelRotulo2.setText("Por favor, espere");
        jPanel1.add(labelRotulo2);
        labelRotulo2.setBounds(140, 88, 220, 22);

        btCancelar.setFont(new java.awt.Font("Arial", 3, 14));
        btCancelar.setText("Cancelar");
        btCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCancelarActionPerformed(evt);
            }
        });
        jPanel1.add(btCancelar);
        btCancelar.setBounds(132, 156, 188, 27);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCancelarActionPerformed
        cancelar();
    }//GEN-LAST:event_btCancelarActionPerformed

    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        timer.start();
    }//GEN-LAST:event_formComponentShown

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btCancelar;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel labelRotulo1;
    private javax.swing.JLabel labelRotulo2;
    // End of variables declaration//GEN-END:variables
}
