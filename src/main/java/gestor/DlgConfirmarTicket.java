/*
 * Shows a modal, undecorated yes/no prompt asking whether to issue a ticket for a service at a
 * given time, and leaves the answer in emitirTicket for the caller to read once setVisible(true)
 * returns. The constructor builds the widgets, translates the button texts, creates the close
 * timer and then sizes the dialog, which also starts the timer and turns the screensaver off. Yes,
 * No and the timer all end in cerrarCon, which restores the screensaver, stores the answer, stops
 * the timer and hides the dialog without disposing it.
 */
package gestor;

import gestor.utiles.Fecha;
import gestor.utiles.Global;
import gestor.utiles.MiBoton;
import gestor.utiles.SmoothLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Callers fill in the question, the service label and the time through the three setters before
 * showing it; because the dialog is modal, showing it blocks until cerrarCon hides it.
 */
public final class DlgConfirmarTicket extends JDialog {

    /**
     * Answer read by the caller after the dialog hides; it stays false when No is pressed or the
     * timer closes the dialog.
     */
    boolean emitirTicket=false;
    /**
     * Parent frame, used as modal owner and as the size reference in ajustar.
     */
    JFrame padre;

    /**
     * A Swing Timer repeats by default, so cerrarCon stops it to keep it from firing after the
     * dialog hides.
     */
    public Timer timerCierraAviso;//sirve para cerrar la ventana si no se usa x mucho rato

    /** Creates new form DlgConfirmarTicket */
    public DlgConfirmarTicket(JFrame padre) {
        // Modal: setVisible(true) blocks the caller until cerrarCon hides the dialog.
        super(padre, true);
        this.padre=padre;
        initComponents();
        // Replaces the literal SI/NO set in initComponents with the translated texts.
        botonSi.setText(Global.trad.valor("SI"));
        botonNo.setText(Global.trad.valor("NO"));
        // The timer must exist before ajustar runs, because ajustar starts it; swapping these two
        // calls would throw a NullPointerException.
        preparaTimerAviso();
        ajustar();
        
    }

    /**
     * Sizes the dialog from the parent's content pane: ancho is half of anchoPadre and alto a
     * third of altoPadre, so a content pane 1200 pixels wide gives a 600 x 400 dialog. The timer
     * starts here, so the countdown runs from construction, not from when the dialog is shown.
     */
    public void ajustar(){
        int anchoPadre=padre.getContentPane().getWidth();
        int altoPadre=padre.getContentPane().getWidth();
        int ancho=(int)(anchoPadre/2f);
        int alto=altoPadre/3;


        // setBounds fixes the size; the position it sets is replaced by setLocationRelativeTo
        // below, which centres the dialog on padre.
        setBounds((anchoPadre-ancho)/2,(altoPadre-alto)/2,ancho,alto);
        // Hides the pointer with the main form's transparent cursor when the configuration turns
        // it off.
        if (!Configuracion.instanciaUnica().cursorVisible){
            setCursor(Global.mainForm.cursorTransparente);
        }
        setLocationRelativeTo(padre);
        timerCierraAviso.start();
        // Paired with activarSalvaPantalla in cerrarCon so the screensaver stays off while the
        // question is up.
        Global.mainForm.desactivarSalvaPantalla();
    }

    public void setPregunta(String texto) {
        lbPregunta.setText(texto) ;
    }

    public void setRotulo(String texto) {
        rotulo.setText(texto);
    }
    public void setRotuloHora(Timestamp hora) {
        // Appends the time, formatted by Fecha.formatoHoraHM, to a fixed Spanish phrase that
        // completes the question begun in lbPregunta.
        rotuloHora.setText("con cita a las "+Fecha.formatoHoraHM(hora)+" ?");
    }

    /**
     * Single exit for Yes, No and the timeout. The value is stored before setVisible(false)
     * because hiding the modal dialog releases the caller blocked in setVisible(true), which then
     * reads emitirTicket.
     */
    void cerrarCon(boolean valor){
         Global.mainForm.activarSalvaPantalla();
        emitirTicket=valor;
        timerCierraAviso.stop();
        setVisible(false);
    }


    void preparaTimerAviso(){
        // The delay is segundosCierreVentanas converted to milliseconds, so 30 gives 30000. When
        // it expires, the dialog closes as if No were pressed.
        timerCierraAviso = new Timer(Configuracion.instanciaUnica().segundosCierreVentanas*1000,new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cerrarCon(false);
            }
        });
    }




    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new MiPanel();
        botonSi = new MiBoton();
        botonNo = new MiBoton();
        lbPregunta = new SmoothLabel();
        rotulo = new SmoothLabel();
        rotuloHora = new SmoothLabel();

        // No title bar, so the only ways out are the two buttons and the timer.
        setUndecorated(true);
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createMatteBorder(4, 4, 4, 4, new Color(153, 153, 153))));
        // Style 3 is Font.BOLD | Font.ITALIC.
        botonSi.setFont(new Font("Arial", 3, 36));
        botonSi.setForeground(new Color(255, 0, 0));
        botonSi.setText("SI");
        // Not focusable, so the button never takes the keyboard focus and is fired only by a
        // pointer or touch press.
        botonSi.setFocusable(false);
        botonSi.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                botonSiActionPerformed(evt);
            }
        });

        botonNo.setFont(new Font("Arial", 3, 36));
        botonNo.setForeground(new Color(255, 0, 0));
        botonNo.setText("NO");
        botonNo.setFocusable(false);
        botonNo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                botonNoActionPerformed(evt);
            }
        });

        lbPregunta.setFont(new Font("Arial", 3, 30));
        lbPregunta.setHorizontalAlignment(SwingConstants.CENTER);
        lbPregunta.setText("¿Imprimir ticket para ");
        lbPregunta.setFocusable(false);
        rotulo.setFont(new Font("Arial", 3, 30));
        rotulo.setHorizontalAlignment(SwingConstants.CENTER);
        rotulo.setText("  ");
        rotulo.setFocusable(false);
        rotuloHora.setFont(new Font("Arial", 3, 30));
        rotuloHora.setHorizontalAlignment(SwingConstants.CENTER);
        rotuloHora.setText("  ");
        rotuloHora.setFocusable(false);
        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // The question and both buttons share one trailing column, and both labels stretch across
        // the full width; the buttons split that width with an 18-pixel gap.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(lbPregunta, GroupLayout.DEFAULT_SIZE, 593, Short.MAX_VALUE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(botonSi, GroupLayout.DEFAULT_SIZE, 278, Short.MAX_VALUE)
                        .add(18, 18, 18)
                        .add(botonNo, GroupLayout.DEFAULT_SIZE, 297, Short.MAX_VALUE)))
                .addContainerGap())
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(GroupLayout.TRAILING, rotuloHora, GroupLayout.DEFAULT_SIZE, 593, Short.MAX_VALUE)
                    .add(GroupLayout.TRAILING, rotulo, GroupLayout.DEFAULT_SIZE, 593, Short.MAX_VALUE))
                .addContainerGap())
        );
        // From top to bottom: question, service label, time, then both buttons side by side on a
        // shared baseline.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(25, 25, 25)
                .add(lbPregunta)
                .add(27, 27, 27)
                .add(rotulo, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(rotuloHora, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(botonNo, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE)
                    .add(botonSi, GroupLayout.DEFAULT_SIZE, 103, Short.MAX_VALUE))
                .add(19, 19, 19))
        );
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // pack sets the preferred size, which ajustar then replaces.
        pack();
    }

    private void botonNoActionPerformed(ActionEvent evt) {
        cerrarCon(false);
    }

    private void botonSiActionPerformed(ActionEvent evt) {
        cerrarCon(true);
    }


    // Variables declaration
    JButton botonNo;
    JButton botonSi;
    JPanel jPanel1;
    JLabel lbPregunta;
    JLabel rotulo;
    JLabel rotuloHora;
    // End of variables declaration

}
