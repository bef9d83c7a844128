/*
 * Shows a modal, borderless dialog over DlgPedirNif for a person with several booked appointments,
 * and records which one was picked in idSeleccionado. The constructor builds the widgets, lets the
 * parent place the dialog, hides every row, sorts the list by appointment time, then fills up to
 * three rows. Each row has a time, a queue description and a button carrying the record id. If a
 * record in state P is found first, only that pending ticket is shown instead. An appointment
 * button, the cancel button and the timer all end in cerrarCon, which stores the id (0 for cancel
 * or timeout) and hides the dialog.
 */
package gestor;

import gestor.datos.RegistroCandidatos;
import gestor.utiles.Fecha;
import gestor.utiles.Global;
import gestor.utiles.MiBoton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.Timer;

public final class DlgSeleccionarCitaPrevia extends javax.swing.JDialog {

    /**
     * Result of the dialog: the id of the chosen appointment, or 0 when it was cancelled or the
     * timer expired; only cerrarCon sets it.
     */
    int idSeleccionado = 0;
    /**
     * Started last in the constructor and stopped by cerrarCon, so a later tick cannot replace a
     * choice already made.
     */
    Timer timerCierraDialogo;
    boolean cerrarSolo = true;
    DlgPedirNif padre;
    ArrayList<RegistroCandidatos> citas;
    InfoServicios servicios;
    /**
     * Cleared by rellenarControles when a record in state F or S is seen, which turns off the time
     * check in visualizaCita for every row, not just that record's.
     */
    boolean comprobarHora = true;
    
    
    public DlgSeleccionarCitaPrevia(DlgPedirNif padre, ArrayList<RegistroCandidatos> citas) {
        // Passing true makes the dialog modal, so the caller blocks in setVisible(true) until
        // cerrarCon hides it.
        super(padre, true);
        this.padre = padre;
        this.citas = citas;
        servicios = Configuracion.instanciaUnica().infoServicios;
        
        // Must run first, because every later step touches the labels and buttons created here.
        initComponents();
        
        ajustar();
        
        
        if (!Configuracion.instanciaUnica().cursorVisible)  setCursor(Global.mainForm.cursorTransparente);
        
        lbTieneCitas.setText(Global.trad.valor("TieneVariasCitas"));
        btCancelar.setText(Global.trad.valor("Cancelar"));
        
        todosInvisibles();
        
        // Sorting before filling means the identification line and the rows come from the earliest
        // appointments; with more than three records only the first three after sorting are shown.
        ordenarCitas();
        
        rellenarControles();
        
        preparaTimerCierre();
    }

    void preparaTimerCierre() {

        
        // Fires after the configured number of seconds and closes with 0, the same result as
        // cancelling; a setting of 30 gives a 30000 ms delay.
        timerCierraDialogo = new Timer(Configuracion.instanciaUnica().segundosCierreVentanas*1000, e->cerrarCon(0));
        
        timerCierraDialogo.start();
    }

    
    public void ajustar() {
        // Position and size are decided by the parent dialog, which receives this instance.
        padre.ajustarDlgCitaPrevia(this);
    }

    
    
    public void quitarBorde() {
        // Drops the 4-pixel grey line border set in initComponents.
        panelGeneral.setBorder(null);
    }
    
    
    /**
     * Resets all three rows to hidden with the default button text, so rellenarControles only has
     * to show the rows it actually fills.
     */
    void todosInvisibles() {
        lbCita1.setVisible(false);   
        lbCita2.setVisible(false);
        lbCita3.setVisible(false);
        
        lbHora1.setVisible(false);
        lbHora2.setVisible(false);
        lbHora3.setVisible(false);
        
        btCita1.setVisible(false);
        btCita1.setText(Global.trad.valor("EmitirTicket"));
        btCita2.setVisible(false);
        btCita2.setText(Global.trad.valor("EmitirTicket"));
        btCita3.setVisible(false);
        btCita3.setText(Global.trad.valor("EmitirTicket"));
    }
    
    
    
    void ordenarCitas() {
        // Sorts the list in place by horaCita, earliest first; the list passed to the constructor
        // is the same object, so the caller sees it reordered.
        Collections.sort(this.citas, new Comparator<RegistroCandidatos>(){
            @Override
            public int compare(RegistroCandidatos r1, RegistroCandidatos r2) {
                return r1.horaCita.compareTo(r2.horaCita);
            }

        });
    }
    
    
    
    
    void rellenarControles() {
        boolean hayPresente = false;
        // Assumes at least one appointment, since an empty list throws here; the identification
        // line always comes from the earliest record.
        RegistroCandidatos rg = citas.get(0);
        
        lbIdentificacion.setText(rg.nif + "  " + rg.nombre);
        
        
        // Scans in time order and stops at the first record in state P; any F or S met before it
        // disables the time check. Example: states F, P, blank give comprobarHora false and leave
        // rg on the P record.
        for (RegistroCandidatos cita:citas) {
            rg = cita;
            
            if (rg.estado.equals("F") || rg.estado.equals("S")) comprobarHora = false;
            
            if (rg.estado.equals("P")) {
                hayPresente = true;
                break;
            }
        }
        
        
        // Here rg is the P record, so its ticket number and queue replace the list and no
        // appointment button is made visible.
        if (hayPresente) {
            lbTieneCitas.setText(Global.trad.valor("TieneTicketPendiente"));
            lbCita1.setVisible(true);
            lbCita2.setVisible(true);
            
            lbCita1.setText(Global.trad.valor("ticket") + ": " + rg.numeroTicket);
            // A queue that isn't among the services shows its code, as in visualizaCita.
            lbCita2.setText(Global.trad.valor("servicio") + ": "
                    + (servicios.servicios.containsKey(rg.cola) ? servicios.get(rg.cola).getDescripcion() : rg.cola));
            // Widened from 340 to 420 pixels so a longer service name fits; the buttons it would
            // overlap stay hidden in this case.
            lbCita2.setSize(420, lbCita2.getHeight());
            
            // Returning early keeps every appointment row hidden, so only cancel or the timer can
            // close the dialog.
            return;
        }
        
        
        rg = citas.get(0);
        visualizaCita(lbHora1, lbCita1, btCita1, rg);

        if (citas.size()>1) {
            rg = citas.get(1);
            visualizaCita(lbHora2, lbCita2, btCita2, rg);
        }
        
        if (citas.size()>2) {
            rg = citas.get(2);
            visualizaCita(lbHora3, lbCita3, btCita3, rg);
        }
    }
    
    
    
    /**
     * Shows one row and decides, from the record's state and time, whether its button can be
     * pressed.
     */
    void visualizaCita(JLabel lbHora, JLabel lbCita, JButton boton, RegistroCandidatos r) {
        lbHora.setVisible(true);
        lbCita.setVisible(true);
        boton.setVisible(true);
        
        // A single space is the only state left selectable; F or S, P and any other value each get
        // their own text and a disabled button.
        if (!r.estado.equals(" ")) {
            if (r.estado.equals("F") || r.estado.equals("S")) boton.setText(Global.trad.valor("YaAtendida"));
            else 
            if (r.estado.equals("P")) boton.setText(Global.trad.valor("YaEmitido"));
            else boton.setText(Global.trad.valor("NoDisponible"));
            
            boton.setEnabled(false);
        }
        
        
        // Runs even when the button is already disabled: a result of 3 from
        // compruebaHoraCalculada, given the current time and the appointment time in milliseconds,
        // overrides the text with NoDisponible.
        if (comprobarHora) {
            int n = Global.compruebaHoraCalculada(System.currentTimeMillis(), r.horaCita.getTime());
            
            if (n==3) {
                boton.setText(Global.trad.valor("NoDisponible"));
                boton.setEnabled(false);
            }
        }

        lbHora.setText(Fecha.formatoHoraHM(r.horaCita));
        
        // The queue description comes from the configured services when the code is known there.
        if (servicios.servicios.containsKey(r.cola))
            lbCita.setText(servicios.get(r.cola).getDescripcion());
        else lbCita.setText(r.cola);
        
        // The record id travels with the button so the single shared handler can tell which row
        // was pressed.
        boton.putClientProperty("id", r.id);
        
        
    }
    
    
    void pulsadoBotonCita(JButton boton) {
        // Reads back the id stored by visualizaCita and unboxes it to int before closing with it.
        int id = (int)boton.getClientProperty("id");
        cerrarCon(id);
    }
    
    
    /**
     * Single exit for every path: stores the result, stops the timer, and hides the modal dialog,
     * which lets the caller's setVisible(true) return and read idSeleccionado.
     */
    void cerrarCon(int valor) {
        idSeleccionado = valor;
        timerCierraDialogo.stop();
        setVisible(false);
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        panelGeneral = new javax.swing.JPanel();
        panelIdentificacion = new MiPanel();
        lbIdentificacion = new javax.swing.JLabel();
        panelCitas = new MiPanel();
        lbTieneCitas = new javax.swing.JLabel();
        lbHora1 = new javax.swing.JLabel();
        btCita1 = new MiBoton();
        lbCita1 = new javax.swing.JLabel();
        lbHora2 = new javax.swing.JLabel();
        btCita2 = new MiBoton();
        btCita3 = new MiBoton();
        lbCita2 = new javax.swing.JLabel();
        lbHora3 = new javax.swing.JLabel();
        lbCita3 = new javax.swing.JLabel();
        btCancelar = new javax.swing.JButton();

        // Closing the window from outside does nothing, so the only ways out are the buttons and
        // the timer, all of which set idSeleccionado.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setModal(true);
        setUndecorated(true);
        setResizable(false);

        panelGeneral.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 204), 4));

        panelIdentificacion.setPreferredSize(new java.awt.Dimension(90, 70));
        panelIdentificacion.setLayout(null);

        lbIdentificacion.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 28));
        lbIdentificacion.setText("jLabel1");
        lbIdentificacion.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        panelIdentificacion.add(lbIdentificacion);
        lbIdentificacion.setBounds(0, 0, 780, 40);

        // Null layout: each child is placed by the setBounds calls below, with the three rows 80
        // pixels apart at y 60, 140 and 220.
        panelCitas.setLayout(null);

        lbTieneCitas.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 26));
        lbTieneCitas.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        lbTieneCitas.setText("Tiene varias citas concertadas. Seleccione una");
        lbTieneCitas.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 10, 1, 1));
        panelCitas.add(lbTieneCitas);
        lbTieneCitas.setBounds(0, -9, 774, 50);

        lbHora1.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 24));
        lbHora1.setText("jLabel1");
        panelCitas.add(lbHora1);
        lbHora1.setBounds(20, 60, 130, 68);

        btCita1.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 24));
        btCita1.setText("Emitir ticket");
        btCita1.setFocusable(false);
        btCita1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCita1ActionPerformed(evt);
            }
        });
        panelCitas.add(btCita1);
        btCita1.setBounds(500, 60, 255, 68);

        lbCita1.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 24));
        lbCita1.setText("jLabel2");
        panelCitas.add(lbCita1);
        lbCita1.setBounds(137, 60, 340, 68);

        lbHora2.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 24));
        lbHora2.setText("jLabel3");
        panelCitas.add(lbHora2);
        lbHora2.setBounds(20, 140, 130, 68);

        btCita2.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 24));
        btCita2.setText("Emitir ticket");
        btCita2.setFocusable(false);
        // All three appointment buttons use btCita1ActionPerformed; the handler tells them apart
        // by the event source.
        btCita2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCita1ActionPerformed(evt);
            }
        });
        panelCitas.add(btCita2);
        btCita2.setBounds(500, 140, 255, 68);

        btCita3.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 24));
        btCita3.setText("Emitir ticket");
        btCita3.setFocusable(false);
        btCita3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCita1ActionPerformed(evt);
            }
        });
        panelCitas.add(btCita3);
        btCita3.setBounds(500, 220, 255, 68);

        lbCita2.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 24));
        lbCita2.setText("jLabel4");
        panelCitas.add(lbCita2);
        lbCita2.setBounds(140, 140, 340, 68);

        lbHora3.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 24));
        lbHora3.setText("jLabel5");
        panelCitas.add(lbHora3);
        lbHora3.setBounds(20, 220, 130, 68);

        lbCita3.setFont(new java.awt.Font("Microsoft Sans Serif", 1, 24));
        lbCita3.setText("jLabel6");
        panelCitas.add(lbCita3);
        lbCita3.setBounds(140, 220, 340, 68);

        btCancelar.setFont(new java.awt.Font("Microsoft Sans Serif", 3, 24));
        btCancelar.setText("cancelar");
        btCancelar.setFocusable(false);
        btCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCancelarActionPerformed(evt);
            }
        });
        panelCitas.add(btCancelar);
        btCancelar.setBounds(240, 370, 267, 57);

        org.jdesktop.layout.GroupLayout panelGeneralLayout = new org.jdesktop.layout.GroupLayout(panelGeneral);
        panelGeneral.setLayout(panelGeneralLayout);
        panelGeneralLayout.setHorizontalGroup(
            panelGeneralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panelGeneralLayout.createSequentialGroup()
                .add(panelGeneralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(panelGeneralLayout.createSequentialGroup()
                        .add(panelIdentificacion, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 797, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(0, 54, Short.MAX_VALUE))
                    .add(panelCitas, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        panelGeneralLayout.setVerticalGroup(
            panelGeneralLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panelGeneralLayout.createSequentialGroup()
                .add(panelIdentificacion, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(panelCitas, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 435, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(panelGeneral, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(panelGeneral, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog from the group layouts; ajustar then lets the parent position it.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btCita1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCita1ActionPerformed
        // The source is whichever of btCita1, btCita2 or btCita3 was pressed.
        pulsadoBotonCita((JButton)evt.getSource());
    }//GEN-LAST:event_btCita1ActionPerformed

    private void btCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCancelarActionPerformed
        // Cancelling gives 0, the same result as the timer expiring.
        cerrarCon(0);
    }//GEN-LAST:event_btCancelarActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btCancelar;
    /**
     * The three buttons pair by number with lbHora and lbCita to form the rows filled by
     * visualizaCita.
     */
    private javax.swing.JButton btCita1;
    private javax.swing.JButton btCita2;
    private javax.swing.JButton btCita3;
    private javax.swing.JLabel lbCita1;
    private javax.swing.JLabel lbCita2;
    private javax.swing.JLabel lbCita3;
    private javax.swing.JLabel lbHora1;
    private javax.swing.JLabel lbHora2;
    private javax.swing.JLabel lbHora3;
    private javax.swing.JLabel lbIdentificacion;
    private javax.swing.JLabel lbTieneCitas;
    private javax.swing.JPanel panelCitas;
    private javax.swing.JPanel panelGeneral;
    private javax.swing.JPanel panelIdentificacion;
    // End of variables declaration//GEN-END:variables
}
