/*
 * Modal keypad dialog that asks for a code and compares it with the pin passed to the constructor.
 * Digits arrive either from the ten on-screen buttons, through numeroPulsado and ModificarPin, or
 * from the keyboard, through edPinKeyTyped. Both routes call validar, which does nothing until the
 * entered text is as long as pin and then decides once, through comprobarPin. Every way out goes
 * through cerrarCon, which stores the outcome in resultado, stops timerCerrar and hides the
 * dialog. Unless eterno is true, ten seconds without input closes it with false, and each input
 * restarts that countdown.
 */
package gestor;

import gestor.utiles.Global;
import gestor.utiles.MiBoton;
import gestor.utiles.SmoothLabel;

import javax.swing.JButton;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class DlgPedirPin extends javax.swing.JDialog {

    /**
     * Period 10000 ms. It is started in the constructor only when eterno is false, restarted by
     * input, and stopped in cerrarCon so a tick cannot close the dialog a second time.
     */
    public javax.swing.Timer timerCerrar;
    /**
     * True only when the entered code equals pin. A wrong code of the right length and the timeout
     * both leave it false.
     */
    public boolean resultado;
    /**
     * Its length decides how many characters trigger the comparison.
     */
    String pin;

    /**
     * With eterno true the timer is built but never started. The isRunning checks in the input
     * handlers keep restart from starting it, so the dialog waits indefinitely.
     */
    public DlgPedirPin(PanelTactil padre, String pin, boolean eterno) {
        super(padre, true);
        initComponents();
        // The backspace key gets its label here. initComponents sets only its font and listener.
        btAtras.setText("◄");

        setLocationRelativeTo(padre);
        this.pin = pin;
        if (!Configuracion.instanciaUnica().cursorVisible) {
            // poner cursor transparente
            setCursor(Global.mainForm.cursorTransparente);
        }
        timerCerrar = new javax.swing.Timer(10000, new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cerrarCon(false);
            }
        });
        if (!eterno) {
            timerCerrar.start();
        }
    }

    /**
     * Hiding the dialog returns control from the modal setVisible(true) call wherever it was
     * shown, with resultado already set.
     */
    void cerrarCon(boolean valor) {
        resultado = valor;
        timerCerrar.stop();
        setVisible(false);
    }

    /**
     * Clicking a keypad button takes focus from edPin. This gives it back, so typing on the
     * keyboard keeps going into the field.
     */
    void ponerFoco() {
        edPin.requestFocus();
    }

    /**
     * Appends one keypad character to the trimmed field text and validates the result. Example
     * with a four-digit pin: after three presses the field holds 3 characters, and the fourth
     * press makes 4, which runs comprobarPin.
     */
    void ModificarPin(String Caracter) {
        String valor = edPin.getText().trim() + Caracter;
        edPin.setText(valor);
        validar(valor);
    }

    /**
     * Only an exact length match acts; a shorter value just waits. The text does not grow past
     * pin's length, because reaching it closes the dialog.
     */
    void validar(String valor) {
        if (valor.length() == pin.length()) {
            comprobarPin(valor);
        }
    }

    /**
     * Does nothing on an empty field. It neither restarts timerCerrar nor calls validar.
     */
    void borrarUltimo() {
        String valor = edPin.getText().trim();
        if (valor.length() > 0) {
            edPin.setText(valor.substring(0, valor.length() - 1));
        }
    }

    /**
     * Both branches close the dialog, so one full-length attempt ends it. For example, pin "1234"
     * with entry "1243" gives resultado false.
     */
    void comprobarPin(String valor) {
        if (valor.equals(pin)) {
            cerrarCon(true);
        } else {
            cerrarCon(false);
        }

    }

    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        jLabel1 = new SmoothLabel();
        edPin = new javax.swing.JPasswordField();
        jButton1 = new MiBoton();
        jButton2 = new MiBoton();
        jButton3 = new MiBoton();
        jButton4 = new MiBoton();
        jButton5 = new MiBoton();
        jButton6 = new MiBoton();
        jButton7 = new MiBoton();
        jButton8 = new MiBoton();
        jButton9 = new MiBoton();
        jButton10 = new MiBoton();
        btAtras = new MiBoton();

        // The window's close control is ignored, so only cerrarCon ends the dialog.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Introduzca el código de apagado");
        setResizable(false);
        jLabel1.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 24));
        jLabel1.setText(Global.trad.valor("codigo"));

        edPin.setBackground(new java.awt.Color(236, 233, 216));
        edPin.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        // A key listener's keyTyped runs before the text field inserts the character. That is why
        // the handler builds the prospective text itself.
        edPin.addKeyListener(new java.awt.event.KeyAdapter() {

            public void keyTyped(java.awt.event.KeyEvent evt) {
                edPinKeyTyped(evt);
            }
        });

        // Style 3 is Font.BOLD | Font.ITALIC; every key uses the same size-36 face.
        jButton1.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton1.setText("1");
        // All ten digit buttons share numeroPulsado, which reads the digit from the button's text.
        // Changing a label here changes the digit it enters.
        jButton1.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        jButton2.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton2.setText("2");
        jButton2.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        jButton3.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton3.setText("3");
        jButton3.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        jButton4.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton4.setText("4");
        jButton4.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        jButton5.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton5.setText("5");
        jButton5.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        jButton6.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton6.setText("6");
        jButton6.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        jButton7.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton7.setText("7");
        jButton7.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        jButton8.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton8.setText("8");
        jButton8.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        jButton9.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton9.setText("9");
        jButton9.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        jButton10.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
        jButton10.setText("0");
        jButton10.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                numeroPulsado(evt);
            }
        });

        btAtras.setFont(new java.awt.Font("Arial", 3, 36));
        btAtras.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btAtrasActionPerformed(evt);
            }
        });

        // Arranges a 3x3 digit grid (1-2-3, 4-5-6, 7-8-9) under the label and field, with a bottom
        // row holding backspace on the left and 0 beside it. Keys are 70 wide and 60 high.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(27, 27, 27).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(jLabel1, GroupLayout.PREFERRED_SIZE, 102, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED).add(edPin, GroupLayout.PREFERRED_SIZE, 222, GroupLayout.PREFERRED_SIZE)).add(layout.createSequentialGroup().add(51, 51, 51).add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(layout.createSequentialGroup().add(btAtras, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButton10, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.LEADING, layout.createSequentialGroup().add(jButton7, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButton8, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.LEADING, layout.createSequentialGroup().add(jButton4, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(jButton5, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)).add(GroupLayout.LEADING, layout.createSequentialGroup().add(jButton1, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).add(19, 19, 19).add(jButton2, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE))).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.TRAILING).add(jButton6, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).add(jButton9, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE).add(jButton3, GroupLayout.PREFERRED_SIZE, 70, GroupLayout.PREFERRED_SIZE)))).addContainerGap(58, Short.MAX_VALUE))
                );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(21, 21, 21).add(layout.createParallelGroup(GroupLayout.BASELINE).add(edPin, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE).add(jLabel1, GroupLayout.PREFERRED_SIZE, 36, GroupLayout.PREFERRED_SIZE)).add(16, 16, 16).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButton1, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).add(jButton2, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).add(jButton3, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)).add(21, 21, 21).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButton4, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).add(jButton5, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).add(jButton6, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)).add(18, 18, 18).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButton7, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).add(jButton8, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).add(jButton9, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)).add(22, 22, 22).add(layout.createParallelGroup(GroupLayout.BASELINE).add(jButton10, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE).add(btAtras, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE)).addContainerGap(22, Short.MAX_VALUE))
                );

        pack();
    }

    private void edPinKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_edPinKeyTyped
        // Restarting before validar matters. If validar closes the dialog, cerrarCon's stop must
        // come last, or the restarted timer would later force resultado to false. A timer that
        // isn't running (eterno) stays stopped. Enter, backspace and other control keys are not
        // part of the code.
        if (timerCerrar.isRunning()) {
            timerCerrar.restart();
        }
        if (!Character.isISOControl(evt.getKeyChar())) {
            // The field does not yet contain this key, so it is added here. With a four-character
            // pin, the fourth keystroke passes 3+1 characters to validar.
            validar(edPin.getText() + evt.getKeyChar());
        }
    }//GEN-LAST:event_edPinKeyTyped

    private void btAtrasActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btAtrasActionPerformed
        borrarUltimo();
    }//GEN-LAST:event_btAtrasActionPerformed

    private void numeroPulsado(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_numeroPulsado
        // The cast holds because only the digit buttons register this handler.
        JButton boton = (JButton) evt.getSource();
        if (timerCerrar.isRunning()) {
            timerCerrar.restart();
        }
        ModificarPin(boton.getText());
        ponerFoco();
    }//GEN-LAST:event_numeroPulsado
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btAtras;
    /**
     * Declared as a JTextField but built as a JPasswordField, so what is typed appears masked.
     */
    private javax.swing.JTextField edPin;
    private javax.swing.JButton jButton1;
    private javax.swing.JButton jButton10;
    private javax.swing.JButton jButton2;
    private javax.swing.JButton jButton3;
    private javax.swing.JButton jButton4;
    private javax.swing.JButton jButton5;
    private javax.swing.JButton jButton6;
    private javax.swing.JButton jButton7;
    private javax.swing.JButton jButton8;
    private javax.swing.JButton jButton9;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables
}
