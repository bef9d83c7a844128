/*
 * Shows a booked deferred appointment and asks with SI and NO whether to print its ticket now. The
 * constructor puts in the translated texts and builds the timer, and completarRotulos fills the
 * data lines. setVisible(true) then sizes and centres the dialog, starts the countdown, turns the
 * screen saver off and blocks. SI, NO and the timer all end in cerrarCon, which sets emitirTicket,
 * turns the screen saver back on, stops the timer and hides the dialog, and that hiding is what
 * returns control to the caller. completarRotulos should run before setVisible(true), because the
 * pack() there sizes the dialog to the texts already set.
 */
package gestor;

import gestor.datos.RegistroCola;
import gestor.datos.TablaColas;
import gestor.utiles.Fecha;
import gestor.utiles.Global;
import gestor.utiles.MiBoton;
import gestor.utiles.SmoothLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Modal yes/no dialog shown once a deferred appointment has been booked: it shows the booking and
 * asks whether to issue the ticket now. The caller reads emitirTicket once setVisible(true)
 * returns, and then disposes the dialog itself.
 */
public final class DlgConfirmarNoPresente extends JDialog {

    /** Becomes true only through the SI button. NO and the timeout leave it false. */
    public boolean emitirTicket = false;
    /**
     * Built by preparaTimerAviso and started only by setVisible(true). It repeats by default, so
     * cerrarCon has to stop it.
     */
    public Timer timerCierraAviso;//cierra la ventana si no se usa en mucho rato
    PanelTactil padre;

    /**
     * The dialog is modal on padre, so the caller's setVisible(true) does not return until the
     * dialog is hidden again.
     */
    public DlgConfirmarNoPresente(PanelTactil padre) {
        super(padre, true);
        this.padre = padre;
        initComponents();
        // These texts must be set after initComponents, which fills the same labels and buttons
        // with fixed Spanish texts.
        lbTitulo.setText(Global.trad.valor("citaReservada"));
        lbPregunta.setText(Global.trad.valor("emitirTicketAhora"));
        botonSi.setText(Global.trad.valor("SI"));
        botonNo.setText(Global.trad.valor("NO"));
        // The timer is created here but not started.
        preparaTimerAviso();
        if (!Configuracion.instanciaUnica().cursorVisible) {
            setCursor(Global.mainForm.cursorTransparente);
        }
    }

    /** Fills the lines from the booked appointment. */
    public void completarRotulos(Main.Registro reg) {
        // A null field is shown as empty, so a record without NIF reads "NIF: ".
        lbNif.setText("NIF: " + texto(reg.nif));
        lbNombre.setText(Global.trad.valor("nombre:") + " " + texto(reg.nombre));
        lbServicio.setText(Global.trad.valor("servicio") + ": " + nombreServicio(reg.cola));
        // A null time and the empty time Fecha.TimestampNulo are treated the same way, and the
        // line then ends with a space and no time.
        boolean sinHora = reg.horaCita == null || reg.horaCita.equals(Fecha.TimestampNulo);
        String hora = sinHora ? "" : Fecha.formatoHoraHM(reg.horaCita);
        lbHora.setText(Global.trad.valor("hora de la cita:") + " " + hora);
    }

    /** The queue's name as the kiosk shows it: its menu description, else the server's one. */
    static String nombreServicio(String cola) {
        // A record with no queue shows an empty service name, and neither lookup below is tried.
        if (cola == null) {
            return "";
        }
        // Global.panel or its service list may still be null. In that case the lookup falls
        // through to the server's queue table.
        if (Global.panel != null && Global.panel.infoServicios != null) {
            InfoServicio is = Global.panel.infoServicios.get(cola);
            if (is != null) {
                return Global.limpiaHtml(is.getDescripcion());
            }
        }
        // The last fallback is the code itself: a queue "A" found in neither place is shown as
        // "A".
        RegistroCola regCola = TablaColas.getTablaColas().buscar(cola);
        return regCola != null ? regCola.descripcion : cola;
    }

    static String texto(String s) {
        return s == null ? "" : s;
    }

    /**
     * Sizes and centres the dialog right before it is shown. The countdown starts here and the
     * screen saver stays off until cerrarCon.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // pack() runs at show time, so the dialog takes the size of the texts set after
            // construction. It also comes before setLocationRelativeTo so that centring uses the
            // final size.
            pack();
            setLocationRelativeTo(padre);
            // cerrarCon stops the timer on every way out, so each showing gets a fresh full
            // countdown.
            timerCierraAviso.start();
            // The only call that turns it back on is the activarSalvaPantalla in cerrarCon.
            Global.mainForm.desactivarSalvaPantalla();
        }
        // For visible true this call blocks, because the dialog is modal, until cerrarCon hides
        // it.
        super.setVisible(visible);
    }

    /** The single way out, used by both buttons and the timer. */
    void cerrarCon(boolean valor) {
        Global.mainForm.activarSalvaPantalla();
        emitirTicket = valor;
        // Without this stop the repeating timer would call cerrarCon again on the hidden dialog.
        // That would reset emitirTicket to false and turn the screen saver on again.
        timerCierraAviso.stop();
        // This goes through the override with false, which skips the sizing branch and only hides
        // the dialog.
        setVisible(false);
    }

    void preparaTimerAviso() {
        // The delay is in milliseconds, so a segundosCierreVentanas of 20 gives 20000. When it
        // fires, the result is the same as pressing NO.
        timerCierraAviso = new Timer(Configuracion.instanciaUnica().segundosCierreVentanas * 1000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cerrarCon(false);
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel1 = new MiPanel();
        lbTitulo = new SmoothLabel();
        lbNif = new SmoothLabel();
        lbNombre = new SmoothLabel();
        lbServicio = new SmoothLabel();
        lbHora = new SmoothLabel();
        lbPregunta = new SmoothLabel();
        botonSi = new MiBoton();
        botonNo = new MiBoton();

        setResizable(false);
        setUndecorated(true);
        // A raised bevel with a 4-pixel grey matte edge inside it frames the whole dialog, which
        // has no window decoration.
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createMatteBorder(4, 4, 4, 4, new Color(153, 153, 153))));

        lbTitulo.setFont(new Font("Arial", 3, 30));
        lbTitulo.setForeground(new Color(0, 51, 153));
        lbTitulo.setHorizontalAlignment(SwingConstants.CENTER);
        lbTitulo.setText("Cita reservada");
        lbTitulo.setFocusable(false);

        lbNif.setFont(new Font("Arial", 1, 26));
        // A single space keeps each empty line at a one-line height until completarRotulos fills
        // it.
        lbNif.setText(" ");
        lbNif.setFocusable(false);

        lbNombre.setFont(new Font("Arial", 1, 26));
        lbNombre.setText(" ");
        lbNombre.setFocusable(false);

        lbServicio.setFont(new Font("Arial", 1, 26));
        lbServicio.setText(" ");
        lbServicio.setFocusable(false);

        lbHora.setFont(new Font("Arial", 1, 26));
        lbHora.setText(" ");
        lbHora.setFocusable(false);

        lbPregunta.setFont(new Font("Arial", 3, 30));
        lbPregunta.setHorizontalAlignment(SwingConstants.CENTER);
        lbPregunta.setText("¿Emitir el ticket ahora?");
        lbPregunta.setFocusable(false);

        botonSi.setFont(new Font("Arial", 3, 36));
        botonSi.setForeground(new Color(255, 0, 0));
        botonSi.setText("SI");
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

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Each row is at least 600 wide between 30-pixel margins. The two buttons fill that width
        // exactly: 280 + 40 + 280 = 600.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(30, 30, 30)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lbTitulo, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .add(lbNif, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .add(lbNombre, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .add(lbServicio, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .add(lbHora, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .add(lbPregunta, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(botonSi, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                        .add(40, 40, 40)
                        .add(botonNo, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)))
                .add(30, 30, 30))
        );
        // Fixed gaps separate the title, the question and the buttons. The data lines use the
        // look-and-feel's unrelated gap, and both buttons are fixed at 90 high.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(25, 25, 25)
                .add(lbTitulo)
                .add(25, 25, 25)
                .add(lbNif)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(lbNombre)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(lbServicio)
                .addPreferredGap(LayoutStyle.UNRELATED)
                .add(lbHora)
                .add(30, 30, 30)
                .add(lbPregunta)
                .add(25, 25, 25)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(botonSi, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                    .add(botonNo, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
                .add(25, 25, 25))
        );
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * SI is the only path that makes emitirTicket true.
     */
    private void botonSiActionPerformed(ActionEvent evt) {
        cerrarCon(true);
    }

    /**
     * NO gives the same result as the timeout.
     */
    private void botonNoActionPerformed(ActionEvent evt) {
        cerrarCon(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton botonNo;
    private JButton botonSi;
    private JPanel jPanel1;
    private JLabel lbHora;
    private JLabel lbNif;
    private JLabel lbNombre;
    private JLabel lbPregunta;
    private JLabel lbServicio;
    private JLabel lbTitulo;
    // End of variables declaration//GEN-END:variables
}
