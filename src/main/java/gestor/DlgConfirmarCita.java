package gestor;

import gestor.utiles.Global;
import gestor.utiles.MiBoton;
import gestor.utiles.SmoothLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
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
import javax.swing.plaf.basic.BasicHTML;
import javax.swing.text.View;

import org.jdesktop.layout.GroupLayout;

/**
 * Modal, undecorated card of a person who checks in with an appointment: NIF, name, time, number
 * of appointments, state and, when set, the block of linked appointments. The caller reads
 * emitirTicket once setVisible(true) returns, and then disposes the dialog itself.
 */
public final class DlgConfirmarCita extends JDialog {

    /** Ancho de los rótulos; los textos html se parten en líneas a este ancho. */
    static final int ANCHO = 700;
    static final Color COLOR_RESALTADO = new Color(204, 0, 0);

    /**
     * Becomes true only through the issue-ticket button. The other button and the timeout leave it
     * false.
     */
    public boolean emitirTicket = false;
    public Timer timerCierraAviso;//cierra la ventana si no se usa en mucho rato
    PanelTactil padre;
    Color colorNormal;

    public DlgConfirmarCita(PanelTactil padre) {
        super(padre, true);
        this.padre = padre;
        initComponents();
        colorNormal = lbCitas.getForeground();
        botonEmitir.setText(Global.trad.valor("EmitirTicket"));
        botonCerrar.setText(Global.trad.valor("Cerrar"));
        // The linked-appointments block and the ticket button stay hidden until a caller asks for
        // them.
        lbMultipleTexto1.setVisible(false);
        lbMultiple.setVisible(false);
        botonEmitir.setVisible(false);
        preparaTimerAviso();
        if (!Configuracion.instanciaUnica().cursorVisible) {
            setCursor(Global.mainForm.cursorTransparente);
        }
    }

    public void setNif(String texto) {
        lbNif.setText(texto);
    }

    public void setNombre(String texto) {
        lbNombre.setText(texto);
    }

    public void setHora(String texto) {
        lbHora.setText(texto);
    }

    public void setCitas(String texto) {
        setCitas(texto, false);
    }

    /** With resaltar true the line is shown in red, e.g. the late-arrival notice. */
    public void setCitas(String texto, boolean resaltar) {
        // The colour goes first so an html text is rendered with it.
        lbCitas.setForeground(resaltar ? COLOR_RESALTADO : colorNormal);
        lbCitas.setText(texto);
    }

    public void setEstado(String texto) {
        setEstado(texto, false);
    }

    /** With resaltar true the line is shown in red, e.g. "already issued". */
    public void setEstado(String texto, boolean resaltar) {
        lbEstado.setForeground(resaltar ? COLOR_RESALTADO : colorNormal);
        lbEstado.setText(texto);
    }

    /** Heading of the linked-appointments block; shows the block. */
    public void setMultipleTexto1(String texto) {
        lbMultipleTexto1.setText(texto);
        lbMultipleTexto1.setVisible(true);
    }

    /** List of the linked appointments (html); shows the block. */
    public void setMultiple(String texto) {
        lbMultiple.setText(texto);
        lbMultiple.setVisible(true);
    }

    /** Shows or hides the button that issues the ticket. */
    public void setEmitirVisible(boolean visible) {
        botonEmitir.setVisible(visible);
    }

    /** Leaves a single "Aceptar" button, which closes without a ticket. */
    public void soloAceptar() {
        botonEmitir.setVisible(false);
        botonCerrar.setText(Global.trad.valor("Aceptar"));
    }

    /**
     * Sizes the dialog to its contents right before it is shown, since the setters may hide or
     * show lines and html texts need more height once wrapped. The countdown starts here.
     */
    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            JLabel[] rotulos = {lbNif, lbNombre, lbHora, lbCitas, lbEstado, lbMultipleTexto1, lbMultiple};
            for (JLabel l : rotulos) {
                ajustarAlto(l);
            }
            getRootPane().setDefaultButton(botonEmitir.isVisible() ? botonEmitir : botonCerrar);
            pack();
            setLocationRelativeTo(padre);
            timerCierraAviso.start();
        }
        super.setVisible(visible);
    }

    /**
     * An html label reports the height of its text on one line. This gives it the height of the
     * text wrapped at ANCHO; other labels keep their own size.
     */
    static void ajustarAlto(JLabel l) {
        l.setPreferredSize(null);
        View v = (View) l.getClientProperty(BasicHTML.propertyKey);
        if (v != null) {
            Insets i = l.getInsets();
            v.setSize(ANCHO - i.left - i.right, 0);
            int alto = (int) Math.ceil(v.getPreferredSpan(View.Y_AXIS)) + i.top + i.bottom;
            l.setPreferredSize(new Dimension(ANCHO, alto));
        }
    }

    /**
     * The single way out, used by both buttons and the timer. Stopping the repeating timer first
     * keeps it from firing again on a hidden dialog.
     */
    void cerrarCon(boolean valor) {
        emitirTicket = valor;
        timerCierraAviso.stop();
        setVisible(false);
    }

    void preparaTimerAviso() {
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
        lbNif = new SmoothLabel();
        lbNombre = new SmoothLabel();
        lbHora = new SmoothLabel();
        lbCitas = new SmoothLabel();
        lbEstado = new SmoothLabel();
        lbMultipleTexto1 = new SmoothLabel();
        lbMultiple = new SmoothLabel();
        panelBotones = new JPanel();
        botonEmitir = new MiBoton();
        botonCerrar = new MiBoton();

        setResizable(false);
        setUndecorated(true);
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createMatteBorder(4, 4, 4, 4, new Color(153, 153, 153))));

        lbNif.setFont(new Font("Arial", 1, 32));
        lbNif.setForeground(new Color(0, 51, 153));
        lbNif.setHorizontalAlignment(SwingConstants.CENTER);
        lbNif.setText(" ");
        lbNif.setFocusable(false);

        lbNombre.setFont(new Font("Arial", 1, 28));
        lbNombre.setText(" ");
        lbNombre.setFocusable(false);

        lbHora.setFont(new Font("Arial", 1, 28));
        lbHora.setText(" ");
        lbHora.setFocusable(false);

        lbCitas.setFont(new Font("Arial", 1, 28));
        lbCitas.setText(" ");
        lbCitas.setFocusable(false);

        lbEstado.setFont(new Font("Arial", 1, 28));
        lbEstado.setText(" ");
        lbEstado.setFocusable(false);

        // The gap above the block is a border, so it goes away with the hidden labels.
        lbMultipleTexto1.setBorder(BorderFactory.createEmptyBorder(20, 0, 0, 0));
        lbMultipleTexto1.setFont(new Font("Arial", 3, 24));
        lbMultipleTexto1.setForeground(new Color(51, 153, 255));
        lbMultipleTexto1.setText(" ");
        lbMultipleTexto1.setFocusable(false);

        lbMultiple.setBorder(BorderFactory.createEmptyBorder(8, 0, 0, 0));
        lbMultiple.setFont(new Font("Arial", 1, 24));
        lbMultiple.setText(" ");
        lbMultiple.setFocusable(false);

        // FlowLayout leaves hidden buttons out, so a lone button stays centred.
        panelBotones.setOpaque(false);
        panelBotones.setLayout(new FlowLayout(FlowLayout.CENTER, 30, 0));

        botonEmitir.setFont(new Font("Arial", 3, 32));
        botonEmitir.setForeground(new Color(255, 0, 0));
        botonEmitir.setText("Emitir ticket");
        botonEmitir.setFocusable(false);
        botonEmitir.setPreferredSize(new Dimension(320, 90));
        botonEmitir.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                botonEmitirActionPerformed(evt);
            }
        });
        panelBotones.add(botonEmitir);

        botonCerrar.setFont(new Font("Arial", 3, 32));
        botonCerrar.setText("Cerrar");
        botonCerrar.setFocusable(false);
        botonCerrar.setPreferredSize(new Dimension(320, 90));
        botonCerrar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                botonCerrarActionPerformed(evt);
            }
        });
        panelBotones.add(botonCerrar);

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(30, 30, 30)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lbNif, GroupLayout.DEFAULT_SIZE, ANCHO, Short.MAX_VALUE)
                    .add(lbNombre, GroupLayout.DEFAULT_SIZE, ANCHO, Short.MAX_VALUE)
                    .add(lbHora, GroupLayout.DEFAULT_SIZE, ANCHO, Short.MAX_VALUE)
                    .add(lbCitas, GroupLayout.DEFAULT_SIZE, ANCHO, Short.MAX_VALUE)
                    .add(lbEstado, GroupLayout.DEFAULT_SIZE, ANCHO, Short.MAX_VALUE)
                    .add(lbMultipleTexto1, GroupLayout.DEFAULT_SIZE, ANCHO, Short.MAX_VALUE)
                    .add(lbMultiple, GroupLayout.DEFAULT_SIZE, ANCHO, Short.MAX_VALUE)
                    .add(panelBotones, GroupLayout.DEFAULT_SIZE, ANCHO, Short.MAX_VALUE))
                .add(30, 30, 30))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(25, 25, 25)
                .add(lbNif)
                .add(20, 20, 20)
                .add(lbNombre)
                .add(12, 12, 12)
                .add(lbHora)
                .add(12, 12, 12)
                .add(lbCitas)
                .add(12, 12, 12)
                .add(lbEstado)
                .add(lbMultipleTexto1)
                .add(lbMultiple)
                .add(25, 25, 25)
                .add(panelBotones, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(25, 25, 25))
        );
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void botonEmitirActionPerformed(ActionEvent evt) {
        cerrarCon(true);
    }

    private void botonCerrarActionPerformed(ActionEvent evt) {
        cerrarCon(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton botonCerrar;
    private JButton botonEmitir;
    private JPanel jPanel1;
    private JLabel lbCitas;
    private JLabel lbEstado;
    private JLabel lbHora;
    private JLabel lbMultiple;
    private JLabel lbMultipleTexto1;
    private JLabel lbNif;
    private JLabel lbNombre;
    private JPanel panelBotones;
    // End of variables declaration//GEN-END:variables
}
