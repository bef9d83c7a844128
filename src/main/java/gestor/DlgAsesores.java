package gestor;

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

/**
 * Modal notice of a closed service: jLabel1 holds the service and jLabel2 the closing text. The
 * caller fills both, starts timerCierraAviso and then shows the dialog; the button or the timer
 * close it.
 */
public class DlgAsesores extends JDialog {

    /** Created stopped: the caller starts it. */
    public Timer timerCierraAviso;
    PanelTactil padre;

    public DlgAsesores(PanelTactil padre) {
        super(padre, true);
        this.padre = padre;
        initComponents();
        // The size is fixed, so an html closing text wraps inside jLabel2.
        setSize(700, 420);
        setLocationRelativeTo(padre);
        botonAceptar.setText(Global.trad.valor("Aceptar"));
        getRootPane().setDefaultButton(botonAceptar); // boton que se ejecutara si se pulsa ENTER
        preparaTimerAviso();
        if (!Configuracion.instanciaUnica().cursorVisible) {
            setCursor(Global.mainForm.cursorTransparente);
        }
    }

    /**
     * As in DlgOtrosNif: only registers the button as the Enter target again; the button stays
     * visible.
     */
    public void fijarBotonPorDefecto() {
        getRootPane().setDefaultButton(botonAceptar);
    }

    /** Used by the button and the timer. Stopping the repeating timer keeps it from firing again. */
    void cerrar() {
        timerCierraAviso.stop();
        setVisible(false);
    }

    void preparaTimerAviso() {
        timerCierraAviso = new Timer(Configuracion.instanciaUnica().segundosCierreVentanas * 1000, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cerrar();
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jPanel1 = new MiPanel();
        jLabel1 = new SmoothLabel();
        jLabel2 = new SmoothLabel();
        botonAceptar = new MiBoton();

        setResizable(false);
        setUndecorated(true);
        jPanel1.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED), BorderFactory.createMatteBorder(4, 4, 4, 4, new Color(153, 153, 153))));

        jLabel1.setFont(new Font("Arial", 1, 40));
        jLabel1.setForeground(new Color(0, 51, 153));
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("servicio");
        jLabel1.setFocusable(false);

        jLabel2.setFont(new Font("Arial", 3, 30));
        jLabel2.setForeground(new Color(204, 0, 0));
        jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel2.setText("Servicio cerrado temporalmente");
        jLabel2.setFocusable(false);

        botonAceptar.setFont(new Font("Arial", 3, 32));
        botonAceptar.setText("Aceptar");
        botonAceptar.setFocusable(false);
        botonAceptar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                botonAceptarActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(25, 25, 25)
                .add(jPanel1Layout.createParallelGroup(GroupLayout.CENTER)
                    .add(jLabel1, GroupLayout.DEFAULT_SIZE, 630, Short.MAX_VALUE)
                    .add(jLabel2, GroupLayout.DEFAULT_SIZE, 630, Short.MAX_VALUE)
                    .add(botonAceptar, GroupLayout.PREFERRED_SIZE, 300, GroupLayout.PREFERRED_SIZE))
                .add(25, 25, 25))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(20, 20, 20)
                .add(jLabel1, GroupLayout.DEFAULT_SIZE, 110, Short.MAX_VALUE)
                .add(10, 10, 10)
                .add(jLabel2, GroupLayout.DEFAULT_SIZE, 150, Short.MAX_VALUE)
                .add(20, 20, 20)
                .add(botonAceptar, GroupLayout.PREFERRED_SIZE, 80, GroupLayout.PREFERRED_SIZE)
                .add(20, 20, 20))
        );
        getContentPane().add(jPanel1, BorderLayout.CENTER);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void botonAceptarActionPerformed(ActionEvent evt) {
        cerrar();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton botonAceptar;
    public JLabel jLabel1;
    public JLabel jLabel2;
    private JPanel jPanel1;
    // End of variables declaration//GEN-END:variables
}
