/*
 * Shows a modal, borderless notice over the parent frame that closes itself after ten seconds
 * unless its single button is pressed first. The constructor builds the widgets and then creates
 * and starts the timer, so the countdown runs from construction, not from when the dialog is
 * shown. Both exits go through cerrarCon, which leaves the outcome in finalizar, stops the timer
 * and hides the dialog.
 */
package gestor;

import gestor.utiles.Global;
import gestor.utiles.MiBoton;
import gestor.utiles.SmoothLabel;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

public class DlgOtrosNif extends javax.swing.JDialog {

    /**
     * Set only by cerrarCon: true from the button, false from the timeout.
     */
    boolean finalizar = false;
    /**
     * Created by preparaTimerAviso. Its first tick calls cerrarCon, which stops it, so in practice
     * it fires once.
     */
    public Timer timerCierraAviso;
    JFrame padre;

    public DlgOtrosNif(JFrame padre) {
        super(padre, true);
        this.padre = padre;
        initComponents();
        // Replaces the size pack chose. The children sit at fixed bounds reaching x 580 (label
        // 40+540) and y 340 (button 260+80), so the window needs this room.
        setSize(600, 350);
        setLocationRelativeTo(padre);
        getRootPane().setDefaultButton(botonSi); // boton que se ejecutara si se pulsa ENTER        
        preparaTimerAviso();
        timerCierraAviso.start();
        if (!Configuracion.instanciaUnica().cursorVisible) {
            setCursor(Global.mainForm.cursorTransparente);
        }
    }

    /**
     * Repeats the constructor's registration, for use if the root pane's default button has been
     * replaced.
     */
    public void fijarBotonPorDefecto() {
        getRootPane().setDefaultButton(botonSi);
    }

    /**
     * Stopping the timer here matters after a button press: a later tick would otherwise call this
     * again and overwrite true with false.
     */
    void cerrarCon(boolean valor) {
        finalizar = valor;
        timerCierraAviso.stop();
        setVisible(false);
    }

    /**
     * Must run before the constructor's start call, which needs the field set.
     */
    void preparaTimerAviso() {
        timerCierraAviso = new javax.swing.Timer(10000, new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cerrarCon(false);
            }
        });
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        jPanel1 = new MiPanel();
        botonSi = new MiBoton();
        jLabel1 = new SmoothLabel();

        setBackground(Color.white);
        setUndecorated(true);
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
                BorderFactory.createMatteBorder(4, 4, 4, 4, new java.awt.Color(153, 153, 153))));
        // With no layout manager, every child below is placed by setBounds in panel pixels.
        jPanel1.setLayout(null);

        // Style 3 is Font.BOLD | Font.ITALIC.
        botonSi.setFont(new java.awt.Font("Arial", 3, 28));
        botonSi.setForeground(new java.awt.Color(255, 0, 0));
        botonSi.setText(Global.trad.valor("Continuar"));
        botonSi.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                botonSiActionPerformed(evt);
            }
        });

        jPanel1.add(botonSi);
        botonSi.setBounds(160, 260, 210, 80);

        jLabel1.setFont(new java.awt.Font("Arial", 3, 24));
        jLabel1.setForeground(new java.awt.Color(51, 153, 255));
        jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabel1.setText("<html>Si es un documento distinto de Identificación fiscal.<br /> Primer  dígito <b> '#' <br />Obligatorio 9 caracteres</b><br />Pulse el boton<font color=\"red\"> No Nif</font>");
        jLabel1.setFocusable(false);
        jPanel1.add(jLabel1);
        jLabel1.setBounds(40, 20, 540, 170);
        jLabel1.getAccessibleContext().setAccessibleName("<html>Si es un documento distinto del Identificación Fiscal.<br /> Primer  dígito <b> '#' <br />Obligatorio 9 caracteres</b><br />Pulse el boton<font color=\"red\"> No Nif</font>");

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }
    // </editor-fold>//GEN-END:initComponents

    private void botonSiActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_botonSiActionPerformed
        cerrarCon(true);
    }//GEN-LAST:event_botonSiActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton botonSi;
    public javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
}
