/*
 * Lists the free appointment slots of one service as time buttons in a modal, undecorated dialog,
 * and leaves the chosen slot in regSeleccionado (or null after cancel or timeout) for the caller
 * once setVisible(true) returns. The caller loads the slots and title with cargar, may ask for the
 * first slot to be chosen automatically, and then shows the dialog. Pressing a time checks with
 * TablaHuecos that the slot is still free, asks for confirmation through DlgConfirmarTicket and
 * checks again before accepting. More than 20 slots are shown in pages of 20, advanced by an extra
 * button, and a repeating timer cancels the dialog when nobody uses it.
 */
package gestor;

import gestor.datos.RegistroHuecos;
import gestor.datos.TablaHuecos;
import gestor.utiles.Fecha;
import gestor.utiles.Global;
import gestor.utiles.MiBoton;
import gestor.utiles.SmoothLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public final class DlgOfrecerCitas extends JDialog {

    /**
     * Owner of this dialog and of the confirmation and message dialogs it opens.
     */
    PanelTactil padre;
    /**
     * Result for the caller: the slot the user confirmed, or null after cancel or timeout.
     */
    RegistroHuecos regSeleccionado=null;
    /**
     * Service description, passed in upper case to the confirmation dialog.
     */
    String rotulo;

    Timer timerCierraAviso;//sirve para cerrar la ventana si no se usa x mucho rato

    /**
     * Total number of slots passed to cargar.
     */
    int tamañoHuecos=0;
    /**
     * When true, showing the dialog selects the first slot without a press.
     */
    boolean pulsadorAutomatico=false;
    /**
     * Number of buttons drawn per page: the slot count, capped at 20.
     */
    int maxhuecos=0;
    RegistroHuecos[] regs;
    /**
     * Index in regs of the next slot to draw; it wraps to 0 after the last slot.
     */
    int pos=0;
    /**
     * Widened width for the paged and busy layouts, set in the constructor from the packed width.
     */
    int grande=0;

    /** Creates new form DlgOfrecerCitas */
    public DlgOfrecerCitas(PanelTactil padre) {
        // Modal: the caller blocks in setVisible(true) until pulsadoCancelar or confirmarYTerminar
        // hides the dialog.
        super(padre, true);
        this.padre=padre;
        initComponents();
        // The timer starts here, at construction.
        preparaTimerCerrar();
        setLocationRelativeTo(padre);
        //ancho ampliado, se usa cuando hay muchos huecos
        grande=getWidth()+350;
    }

    void preparaTimerCerrar(){
        // The delay is segundosCierreVentanas in milliseconds, so 30 gives 30000; when it expires
        // it acts as Cancel.
        timerCierraAviso = new Timer(Configuracion.instanciaUnica().segundosCierreVentanas*1000,new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pulsadoCancelar();
            }
        });
        timerCierraAviso.start();
    }

    /**
     * Handles a slot press. Reads the slot from the button's client property and drops out if the
     * slot is already taken. Otherwise it runs the modal confirmation and, on yes, checks
     * availability a second time before storing the slot and hiding.
     */
    void confirmarYTerminar(JButton boton){

        RegistroHuecos reg=(RegistroHuecos)boton.getClientProperty("hueco");

        if (abortarSiNoDisponible(boton,reg)) return;

        DlgConfirmarTicket confirmacion=new DlgConfirmarTicket(padre);

        //si la cita queda mas alla del margen se pregunta por reservar, si no por imprimir el ticket
        long minutosMargen=Configuracion.instanciaUnica().minutosTicketInmediato*60000L;
        // minutosMargen is in milliseconds, and the long literal keeps the multiplication in long
        // arithmetic. With a margin of 15 minutes (900000 ms), a 10:30 slot seen at 10:10 asks to
        // reserve and seen at 10:20 asks to print.
        if (reg.horaCita.getTime()>=System.currentTimeMillis()+minutosMargen){
           confirmacion.setPregunta(Global.trad.valor("ReservarHoraPara"));
        }else{
            confirmacion.setPregunta(Global.trad.valor("imprimirTicketPara"));
        }
        confirmacion.setRotulo(this.rotulo.toUpperCase());
        confirmacion.setRotuloHora(reg.horaCita);
        // This dialog's timer pauses while the confirmation is up so it cannot cancel underneath
        // it. The confirmation has its own timer; if that one fires, emitirTicket stays false and
        // this list stays open.
        timerCierraAviso.stop();
        confirmacion.setVisible(true);
        timerCierraAviso.start();
        boolean confirmado=confirmacion.emitirTicket;
        confirmacion.dispose();
        confirmacion=null;
        Global.mainForm.resetMemoria();
        //si confirma seguimos
        if (confirmado) {
            // Checked again after the confirmation; if the slot was taken in the meantime, this
            // dialog stays open with the button disabled.
            if (abortarSiNoDisponible(boton,reg)) return;
            regSeleccionado=reg;
            // Hiding releases the caller with regSeleccionado set; the timer stops with the dialog.
            timerCierraAviso.stop();
            setVisible(false);
        }
    }

    /**
     * Returns true when TablaHuecos reports the slot's cola and horaCita as no longer free, after
     * disabling the button, appending the translated 'ocupado' to its time and showing a modal
     * message; the caller must then stop. The disabled button keeps the user from choosing the
     * slot again.
     */
    boolean abortarSiNoDisponible(JButton boton,RegistroHuecos reg){
        //el hueco podria haberse ocupado mientras miramos la ventana de confirmacion
        if (!TablaHuecos.getTablaHuecos().sigueDisponible(reg.cola,reg.horaCita)){

            // With more than 12 slots the dialog widens to grande and switches to five grid rows,
            // the same layout cargar uses above 20 slots.
            if (tamañoHuecos>12){
                setSize(grande,getHeight());//se usa cuando hay mas de 12 huecos
                setLocationRelativeTo(null);
                 panelBotones.setLayout(new GridLayout(5,1,15,15));
            }
            
            // Paused during the modal message so it cannot fire underneath it, and restarted after
            // the message closes.
            timerCierraAviso.stop();
            boton.setEnabled(false);
            boton.setText(boton.getText()+" "+Global.trad.valor("ocupado"));
             DlgMensajeGenerico msg=new DlgMensajeGenerico(padre);
             msg.setLinea1(Global.trad.valor("Servicios con Cita Previa"));
             msg.setLinea2(Global.trad.valor("horaYaOcupada"));
             msg.setLinea3(Global.trad.valor("intenteloDeNuevo"));
             msg.centrarLineas(true,true,true);
             msg.setVisible(true);
             timerCierraAviso.start();
             return true;
        }
        return false;
    }

    /**
     * Must be called before the dialog is shown: it resets paging, stores the slots and title and
     * draws the first page. Up to 20 slots fit on one page and the more-hours button stays hidden;
     * above 20, the dialog widens, the grid gets five rows and the button appears so the user can
     * page through the rest.
     */
    public void cargar(RegistroHuecos[] regst,String descripcion){
         pos=0;
        regs=regst;
        jButton2.setVisible(false);
        tamañoHuecos=regs.length;

        maxhuecos=tamañoHuecos;

        //con mas de 20 huecos se muestran por paginas
        if (tamañoHuecos>20){
            setSize(grande,getHeight());
          setLocationRelativeTo(null);
            // GridLayout with a non-zero row count derives the columns from the number of buttons:
            // 20 buttons in 5 rows make 4 columns, whereas the initial 4 rows would make 5.
            panelBotones.setLayout(new GridLayout(5,1,15,15));
            jButton2.setVisible(true);
            maxhuecos=20;

        }

        rotulo=descripcion;
        lbNombreServicio.setText(descripcion);
        pintarHuecos();

    }

    /**
     * Draws up to maxhuecos buttons starting at pos and leaves pos on the next slot to draw,
     * wrapping to 0 after the last one. With 25 slots, the first call shows slots 0 to 19 and sets
     * pos to 20; the next shows 20 to 24, stops at the end and resets pos; the third shows 0 to 19
     * again. Each call also restarts the close timer, so paging counts as activity.
     */
    public void pintarHuecos(){
        timerCierraAviso.stop();
        timerCierraAviso.start();
        // The old buttons are removed before the page is rebuilt.
        panelBotones.removeAll();
        panelBotones.invalidate();
        panelBotones.validate();

        int posactual=pos;

        if (pos>=tamañoHuecos){
            pos=0;//pasar al inicio
         }

       for (int i=pos;i<maxhuecos+posactual;i++){
        JButton boton = new JButton();
        // The slot travels with its button, so confirmarYTerminar can recover it from the event
        // source.
        boton.putClientProperty("hueco",regs[i]);
        boton.setText(Fecha.formatoHoraHM(regs[i].horaCita));
        boton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                confirmarYTerminar((JButton)e.getSource());
            }
        });



        Font f=lbNombreServicio.getFont();
        // Button text is 80% of the service label's font size, so 36 points gives 28.8.
        boton.setFont(f.deriveFont(f.getSize2D()*0.8f));
        boton.setFocusable(false);
        panelBotones.add(boton);

        pos=i+1;
         // Last slot reached: pos wraps so the next page starts over, and the method returns early
         // because the loop bound can run past the end of the array.
         if (pos >= tamañoHuecos){//limite de la cola, se acabo la lineas
            pos=0;//pasar al inicio
            panelBotones.revalidate();
            panelBotones.repaint();
            return;
         }

       }

         if (pos >= tamañoHuecos){//limite de la cola, se acabo la lineas
            pos=0;//pasar al inicio

         }
            panelBotones.revalidate();
            panelBotones.repaint();
    }

    public void setpulsadorAutomatico(boolean automatico) {
        pulsadorAutomatico = automatico;
    }

    /**
     * Shared by the Cancel button and the timer: clears the result, stops the timer and releases
     * the caller.
     */
    void pulsadoCancelar(){
        regSeleccionado=null;
        timerCierraAviso.stop();
        setVisible(false);
    }

    /**
     * Takes the first button on the panel, which after cargar holds regs[0], and runs the normal
     * confirmation on it. The flag is cleared afterwards so that a later showing does not repeat
     * the selection.
     */
    void pulsadoAutomatico(){
        JButton primerBotonCita=(JButton)panelBotones.getComponent(0);
        confirmarYTerminar(primerBotonCita);
        pulsadorAutomatico = false;
    }

    /**
     * Called from componentShown, so the automatic press happens once the dialog is on screen,
     * inside its modal loop.
     */
    void eventoShow(){
         if (pulsadorAutomatico)pulsadoAutomatico();
    }

  private void initComponents() {
    jPanel1 = new JPanel();
    jLabel1 = new SmoothLabel();
    lbNombreServicio = new SmoothLabel();
    panelBotones = new MiPanel();
    jPanel2 = new JPanel();
    jButton1 = new MiBoton();
    jButton2 = new MiBoton();
    jLabel2 = new SmoothLabel();

    // Window-close requests are ignored; only Cancel, the timer or a confirmed slot hide the
    // dialog.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    setUndecorated(true);
    addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent evt) {
        formComponentShown(evt);
      }
    });

    jPanel1.setBorder(BorderFactory.createLineBorder(new Color(204, 204, 204), 4));
    // Style 3 is bold italic.
    jLabel1.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 32));
    jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel1.setText(Global.trad.valor("HorasDisponibles"));
    lbNombreServicio.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 36));
    lbNombreServicio.setHorizontalAlignment(SwingConstants.CENTER);
    // Four rows by default, with as many columns as the button count needs; 7 slots give 2
    // columns.
    panelBotones.setLayout(new GridLayout(4,1,15,15));

    // Gaps of 70 pixels horizontally and 8 pixels vertically.
    jPanel2.setLayout(new FlowLayout(FlowLayout.CENTER, 70, 8));
    jButton1.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 28));
    jButton1.setText(Global.trad.valor("cancelar"));
    jButton1.setMinimumSize(new Dimension(250, 41));
    jButton1.setPreferredSize(new Dimension(250, 65));
    jButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton1ActionPerformed(evt);
      }
    });

    jPanel2.add(jButton1);

    jButton2.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 28));
    jButton2.setForeground(new Color(51, 51, 255));
    jButton2.setText(Global.trad.valor("masHoras"));
    jButton2.setMinimumSize(new Dimension(250, 41));
    jButton2.setPreferredSize(new Dimension(250, 65));
    jButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        jButton2ActionPerformed(evt);
      }
    });

    jPanel2.add(jButton2);

    jLabel2.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 32));
    jLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    jLabel2.setText(Global.trad.valor("seleccioneHora"));

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
      .add(jPanel1Layout.createSequentialGroup()
        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
          .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
            .addContainerGap()
            .add(jPanel1Layout.createParallelGroup(GroupLayout.TRAILING)
              .add(GroupLayout.LEADING, lbNombreServicio, GroupLayout.DEFAULT_SIZE, 859, Short.MAX_VALUE)
              .add(jLabel1, GroupLayout.DEFAULT_SIZE, 859, Short.MAX_VALUE)
              .add(jPanel2, GroupLayout.DEFAULT_SIZE, 859, Short.MAX_VALUE)
              .add(GroupLayout.LEADING, panelBotones, GroupLayout.DEFAULT_SIZE, 859, Short.MAX_VALUE)))
          .add(jLabel2, GroupLayout.DEFAULT_SIZE, 869, Short.MAX_VALUE))
        .addContainerGap())
    );
    jPanel1Layout.setVerticalGroup(
      jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
      .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
        .addContainerGap()
        .add(jLabel1, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(lbNombreServicio, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.RELATED)
        .add(jLabel2, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.UNRELATED)
        .add(panelBotones, GroupLayout.PREFERRED_SIZE, 338, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.UNRELATED)
        .add(jPanel2, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE))
    );

    getContentPane().add(jPanel1, BorderLayout.CENTER);

    pack();
  }

  private void jButton1ActionPerformed(ActionEvent evt) {
        pulsadoCancelar();
  }

  private void formComponentShown(ComponentEvent evt) {
      eventoShow();
  }

  /**
   * Shows the next page of slots; the button is visible only when cargar found more than 20 slots.
   */
  private void jButton2ActionPerformed(ActionEvent evt) {
     pintarHuecos();
}
  // Variables declaration
  private JButton jButton1;
  private JButton jButton2;
  private JLabel jLabel1;
  private JLabel jLabel2;
  private JPanel jPanel1;
  private JPanel jPanel2;
  private JLabel lbNombreServicio;
  private JPanel panelBotones;



    // End of variables declaration

}
