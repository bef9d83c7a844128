/*
 * Shows a modal, undecorated message of up to three text lines with a single Accept button, and
 * disposes itself when the button is pressed, when the close timer fires or when a smart card is
 * removed. The constructor clears the placeholder lines, makes Accept the default button and
 * starts the timer at once, so the countdown begins before the caller fills in the lines and shows
 * the dialog. Once the dialog is shown, mostrar shrinks it when the third line is empty.
 */
package gestor;

import gestor.utiles.Global;
import gestor.utiles.ISmartCardAvisable;
import gestor.utiles.MiBoton;
import gestor.utiles.SmoothLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

/**
 * Receives smart card notifications through ISmartCardAvisable; only card removal has an effect.
 */
public final class DlgMensajeGenerico extends JDialog implements ISmartCardAvisable {

    public Timer timerCierraAviso;
    /** Creates new form DlgMensajeGenerico */
    public DlgMensajeGenerico(JFrame parent) {
        // Modal: setVisible(true) blocks the caller until cerrar disposes the dialog.
        super(parent, true);
       initComponents();
       // Centres the dialog on the parent, using the size computed by pack in initComponents.
       setLocationRelativeTo(parent);
       BotonSi.setText(Global.trad.valor("Aceptar"));
       // Clears the l1/l2/l3 placeholders, so any line the caller leaves unset shows nothing; an
       // unset third line also triggers the shrink in mostrar.
       setLineas("", "", "");
        // Enter presses Accept, which closes the dialog from the keyboard.
        this.getRootPane().setDefaultButton(BotonSi);
        preparaTimerAviso();
        // Started here rather than when the dialog is shown, so the time spent filling in the
        // message counts against the timeout.
        timerCierraAviso.start();
    }


    public void setLinea1(String texto) {
        jLinea0.setText(texto) ;
    }

    public void setLinea2(String texto) {
        jLinea1.setText(texto);
    }

    public void setLinea3(String texto) {
        jLinea2.setText(texto);
    }

    /**
     * Only ever switches a line to centred; passing false keeps the line's current alignment, and
     * the first line is already centred by initComponents.
     */
    public void centrarLineas(boolean l1, boolean l2, boolean l3) {
        if (l1){
            jLinea0.setHorizontalAlignment(SwingConstants.CENTER);
        }
        if (l2){
            jLinea1.setHorizontalAlignment(SwingConstants.CENTER);
        }
        if (l3){
            jLinea2.setHorizontalAlignment(SwingConstants.CENTER);
        }
    }


    /**
     * Replaces all three lines at once, the same as calling the three single-line setters.
     */
    public void setLineas(String s1, String s2, String s3) {
        jLinea0.setText(s1);
        jLinea1.setText(s2);
        jLinea2.setText(s3);
    }

    // NO hago nada al insertar una tarjeta; al retirarla se cierra

    public void avisoSmartCardInsertada(String nif, String nombre) {
    }

    /**
     * Card removal closes the message the same way the Accept button does.
     */
    public void avisoSmartCardExtraida() {
        cerrar();
    }

    /**
     * Closes and disposes the dialog, as DISPOSE_ON_CLOSE does for window close requests; every
     * caller shows a new one. Stopping the timer keeps it from firing again.
     */
    void cerrar(){
        timerCierraAviso.stop();
        dispose();
    }

    /**
     * A single firing calls cerrar, which stops the repeating timer and disposes the dialog; a
     * segundosCierreVentanas of 20 gives a 20000 ms delay.
     */
    void preparaTimerAviso(){
        timerCierraAviso = new Timer(Configuracion.instanciaUnica().segundosCierreVentanas*1000,new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cerrar();
            }
        });
    }

    /**
     * When the third line's text equals the empty string, the height drops by 40 pixels to drop
     * the blank line, so a packed height of 300 becomes 260.
     */
    void mostrar(){
        if (jLinea2.getText().equals("")){
            setSize(getWidth(),getHeight()-40);
        }
    }
  private void initComponents() {
    jPanel1 = new JPanel();
    jLinea0 = new SmoothLabel();
    jLinea1 = new SmoothLabel();
    jLinea2 = new SmoothLabel();
    BotonSi = new MiBoton();

    // Window-close requests dispose the dialog, matching what cerrar does.
    setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    setBackground(java.awt.Color.white);
    setModal(true);
    setResizable(false);
    setUndecorated(true);
    // componentShown runs mostrar, by which time the caller has already set the lines.
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        formComponentShown(evt);
      }
    });

    jPanel1.setBorder(BorderFactory.createLineBorder(new Color(180, 180, 180), 4));
    // Style 1 is bold and style 0 is plain; the first line is larger and centred, as a heading.
    jLinea0.setFont(new java.awt.Font("MS Sans Serif", 1, 30));
    jLinea0.setHorizontalAlignment(SwingConstants.CENTER);
    jLinea0.setText("l1");
    jLinea1.setFont(new java.awt.Font("MS Sans Serif", 0, 25));
    jLinea1.setText("l2");
    jLinea2.setFont(new java.awt.Font("MS Sans Serif", 0, 25));
    jLinea2.setText("l3");
    BotonSi.setFont(new java.awt.Font("MS Sans Serif", 0, 25));
    BotonSi.setText("Aceptar");
    BotonSi.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        BotonSiActionPerformed(evt);
      }
    });

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    // Each line fills the width next to a container gap; the button sits 175 pixels from the left
    // edge at a fixed width of 276 pixels.
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
      .add(jPanel1Layout.createSequentialGroup()
        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
          .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jLinea0, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE))
          .add(jPanel1Layout.createSequentialGroup()
            .add(175, 175, 175)
            .add(BotonSi, GroupLayout.PREFERRED_SIZE, 276, GroupLayout.PREFERRED_SIZE))
          .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jLinea1, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE))
          .add(jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jLinea2, GroupLayout.DEFAULT_SIZE, 679, Short.MAX_VALUE)))
        .addContainerGap())
    );
    // Vertically: the heading, two lines, then a gap of at least 62 pixels before the Accept
    // button, which is 61 pixels high, and a bottom margin of 25 pixels.
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
      .add(jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .add(jLinea0)
        .add(33, 33, 33)
        .add(jLinea1)
        .add(21, 21, 21)
        .add(jLinea2)
        .addPreferredGap(LayoutStyle.RELATED, 62, Short.MAX_VALUE)
        .add(BotonSi, GroupLayout.PREFERRED_SIZE, 61, GroupLayout.PREFERRED_SIZE)
        .add(25, 25, 25))
    );

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    pack();
  }

  /**
   * Accept acts like the timer and card removal: it stops the timer and disposes the dialog.
   */
  private void BotonSiActionPerformed(ActionEvent evt) {

      cerrar();
  }

  private void formComponentShown(ComponentEvent evt) {
    mostrar();
  }

    // Variables declaration
    private JButton BotonSi;
    private JLabel jLinea0;
    private JLabel jLinea1;
    private JLabel jLinea2;
    private JPanel jPanel1;
    // End of variables declaration

  }
