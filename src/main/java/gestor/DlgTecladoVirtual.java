/*
 * Modal, undecorated dialog that collects a fiscal identification number and, when configuration
 * allows, a surname, typed on an on-screen key grid or a physical keyboard. The constructor builds
 * the widgets, splits the dialog by percentages, pre-fills both fields from a smart card if one is
 * present and prepares an inactivity timer. On first show it creates the keys and places the
 * editors, and every key press is routed to the field chosen by focoEnNif. Accept validates and
 * stores trimmed values in nifTecleado and apellidoTecleado before hiding. Cancel or timeout hide
 * the dialog without setting them, so the caller reads the public fields once its setVisible(true)
 * returns.
 */
package gestor;

import gestor.utiles.Global;
import gestor.utiles.ISmartCardAvisable;
import gestor.utiles.LectorSmartCard;
import gestor.utiles.PercentLayout;
import gestor.utiles.SmoothLabel;
import gestor.utiles.ValidaNif;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.font.TextAttribute;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;

/**
 * Receives card reader notices while registered, from formWindowActivated until cerrar passes null
 * to the reader.
 */
public class DlgTecladoVirtual extends javax.swing.JDialog
        implements ISmartCardAvisable
{
    /**
     * Shared configuration singleton; usarApellidos, permitirNoIden, segundosCierreVentanas and
     * colorPanel are read from it.
     */
    Configuracion conf;

    /**
     * Guards formComponentShown so the 39 keys are created once; without it each new show would
     * stack another full set of buttons on the panel.
     */
    boolean botonesCreados = false;
    /**
     * Target of every key press: true sends input to edNif, false to edApellido; kept in step with
     * real focus by the focus listeners through ponerFocoEnNif.
     */
    boolean focoEnNif = true;

    /**
     * Result of the dialog; written only by a successful pulsadoAceptar and reset to null by
     * clear.
     */
    public String  nifTecleado      = null;
    public String  apellidoTecleado = null;
    /**
     * Whether validaNombre demands a surname; forced to false when usarApellidos is off.
     */
    boolean        necesitaApellido     = false;
    /**
     * Inactivity timer; each user action restarts it, and when it fires the dialog cancels itself.
     */
    Timer          timerCierreVentana;
    ValidaNif valNif = new ValidaNif();
    /**
     * Key labels indexed as row*10+column; the last row uses only nine, indices 30 to 38.
     * botonPulsado matches "◄" and "No Nif" by their text, so relabelling them requires changing
     * it too.
     */
    String[]       txtBotones =
            {"1","2","3","4","5","6","7","8","9","0",
             "A","B","C","D","E","F","G","H","I","J",
             "K","L","M","N","Ñ","O","P","Q","R","S",
             "T","U","V","W","X","Y","Z","◄","No Nif"};
    public PanelTactil padre;
    public boolean dnie = false;

    /**
     * The owner is passed to the modal JDialog constructor and kept so the constructor can flag
     * card use on it.
     */
    public DlgTecladoVirtual(PanelTactil padre)
    {
            super(padre, true);
            this.padre = padre;
            
            // Must be assigned before initComponents, which reads conf.colorPanel and would fail
            // on a null conf.
            conf = Configuracion.instanciaUnica();       
            initComponents();
            // The physical backspace deletes through teclaRealPulsada only, not also through the
            // fields' own binding.
            edNif.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "none");
            edApellido.getInputMap().put(KeyStroke.getKeyStroke("BACK_SPACE"), "none");

            // lbNif is redrawn underlined; clicking it opens the help dialog through
            // lbNifMouseClicked.
            Font font = lbNif.getFont();
			Map attributes = font.getAttributes();
			attributes.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			lbNif.setFont(font.deriveFont(attributes));
                        
            // Empties both fields, hides the surname row when the configuration disables it, and
            // nulls the results.
            clear();     
            
             // LAYOUT DEL DIALOGO           
            PercentLayout pcly = new PercentLayout(1, 0);
            
            // The three bands take 28%, 56% and 16% of the dialog, summing to 100%;
            // initComponents' fixed bounds are superseded by this layout.
            pcly.addLayoutComponent(panelEditores, "28%");
            pcly.addLayoutComponent(panelTeclado, "56%");
            pcly.addLayoutComponent(panelBotones, "16%");
           
            getContentPane().setLayout(pcly);
            
            // The editor band is split 40/30/30 among the title row, the NIF row and the surname
            // row.
            PercentLayout pcly2 = new PercentLayout(1, 0);
            pcly2.addLayoutComponent(panelL1, "40%");
            pcly2.addLayoutComponent(panelL2, "30%");
            pcly2.addLayoutComponent(panelL3, "30%");
            
            panelEditores.setLayout(pcly2);
            // Si hay Smart Card introducida, leer y poner nombre y apellidos
            if(Global.mainForm.lectorSC.hayTarjetaPresente())
            {
                // Card data overwrites the fields that clear just emptied, and the owner panel's
                // haUsadoDNIe flag is set.
                LectorSmartCard.DatosDNIe datos = Global.mainForm.lectorSC.leerDNIe();
                edNif.setText(datos.nif);
                edApellido.setText(datos.nombre);
                // Marca en el panel padre que se ha usado el DNIe
                this.padre.haUsadoDNIe = true;
                repaint();
            }

            // Only creates the timer; it starts in formComponentShown, so time before the dialog
            // is shown does not count.
            preparaTimerCierre();            
    }

    /**
     * Insertion notices arrive here while the dialog is registered; the body takes no action, so
     * card data is read only in the constructor.
     */
    @Override
    public void avisoSmartCardInsertada(String nif, String nombre)
    {
    }
    @Override
    public void avisoSmartCardExtraida()
    {

    }

    
    /**
     * The Swing timer fires on the event thread; its delay is seconds times 1000, e.g.
     * segundosCierreVentanas 30 gives 30000 ms. A firing calls pulsadoCancelar, whose cerrar stops
     * the timer so it does not fire again.
     */
    void preparaTimerCierre()    
    {
        timerCierreVentana = new Timer(Configuracion.instanciaUnica().segundosCierreVentanas * 1000, new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                pulsadoCancelar();
            }
        });
    }
    /**
     * Establece si el usuario debe teclear el apellido
     * @param valor
     */
    public void setNecesitaApellido(boolean valor)
    {
        // The configuration overrides the caller: with usarApellidos off, valor is ignored and the
        // surname row is hidden as well as disabled.
        if (! conf.usarApellidos)   // Parámetro de configuración
        {
            necesitaApellido = false;
            edApellido.setEnabled(false);
            lbApellido.setEnabled(false);
            edApellido.setVisible(false);
            lbApellido.setVisible(false);
            return;
        }

        // With surnames allowed, only enablement follows valor; visibility is left as it is.
        necesitaApellido = valor;
        edApellido.setEnabled(valor);
        lbApellido.setEnabled(valor);
    }

    /**
     * Borra el contenido de los textbox
     */
    public void clear()
    {
        edNif.setText("");
        // Mirrors setNecesitaApellido: with surnames off the row is disabled and hidden, otherwise
        // it is re-enabled and emptied.
        if (! conf.usarApellidos)
        {
            edApellido.setEnabled(false);
            lbApellido.setEnabled(false);
            edApellido.setText("");
            edApellido.setVisible(false);
            lbApellido.setEnabled(false);
            lbApellido.setVisible(false);
        }
        else
        {
            edApellido.setEnabled(true);
            lbApellido.setEnabled(true);
            edApellido.setText("");
        }

        // A caller therefore sees null unless Accept succeeds after this reset.
        nifTecleado = null;
        apellidoTecleado = null;

        lbNifErroneo.setVisible(false);
        lbNombreErroneo.setVisible(false);
    }


    /**
     * Acomoda los componentes del panel de lectura de textos.
     */
    void ajustarPanelEditores()
    {
        // Needs real panel sizes, so it runs from formComponentShown after layout. Example: width
        // 1000 gives pos1 500, pos2 750 and editors 250 wide; height 80 gives posYEditores 17,
        // centring the 45-pixel editors. edNif and edApellido share x but sit in panelL2 and
        // panelL3, and lbApellido takes panelL2's height.
        int anchoPanel = panelL2.getWidth();
        int pos1 = anchoPanel / 2;
        int pos2 = pos1 + anchoPanel / 4;

        int alto = panelL2.getHeight();
        int posYEditores = (alto - 45) / 2;

        lbRotulo.setSize(anchoPanel, panelL1.getHeight());
        lbRotulo.setLocation(0,0);
        lbApellido.setLocation(0, 0);
        lbApellido.setSize(pos1, alto);

        lbNif.setLocation(0,0);
        lbNif.setSize(pos1, alto);

        edNif.setLocation(pos1, posYEditores);
        edNif.setSize(anchoPanel / 4, 45);

        edApellido.setLocation(pos1, posYEditores);
        edApellido.setSize(anchoPanel / 4, 45);

        // Error labels fill the row from pos2 to the right edge, e.g. 250 pixels wide for a
        // 1000-pixel row.
        lbNifErroneo.setSize(anchoPanel - pos2, alto);
        lbNifErroneo.setLocation(pos2, 0);

        lbNombreErroneo.setSize(anchoPanel - pos2, alto);
        lbNombreErroneo.setLocation(pos2, 0);
        lbNifErroneo.setVisible(false);
        lbNombreErroneo.setVisible(false);

    }

    /**
     * Coloca los botones en el panel virtual de teclas. El layout es:
     * Fila1 = 1 2 3 4 5 6 7 8 9 0
     * Fila2 = A B C D E F G H I J
     * Fila3 = K L M N Ñ O P Q R S
     * Fila4 = T U V W X Y Z ◄ No Nif
     */
    void ajustarPanelTeclado()
    {
        // Cells are a tenth of the panel width and square unless four rows would be taller than
        // the panel. Example: 1000x300 gives 100-pixel cells; 400 exceeds 300, so cells become 75
        // high and buttons 80x60, starting 10 pixels in and 20 down.
        Font fuenteBoton  = new Font("Arial", Font.BOLD | Font.ITALIC, 36);
        Font fuenteBoton2 = new Font("Arial", Font.BOLD | Font.ITALIC, 16);

        JButton boton;

        int anchoPanel = panelTeclado.getWidth();
        int anchoCelda = anchoPanel / 10;
        int altoCelda  = anchoCelda;
        int posX = 0;

        if (anchoCelda * 4 > panelTeclado.getHeight())
            altoCelda = panelTeclado.getHeight() / 4;

        int anchoBoton = anchoCelda * 4 / 5;
        int altoBoton  = altoCelda * 4 / 5;
        int posY = 20;

        for (int f=0; f < 4; f++)
        {
            posX = anchoBoton / 8;
            int numBotones = 10;
            // The last row holds nine keys and is shifted half a cell right, 50 pixels in the
            // example above.
            if (f == 3)
            {
                posX += anchoCelda / 2;
                numBotones = 9;
            }

            for (int c=0; c < numBotones; c++)
            {
                boton = new JButton();
                boton.setText(txtBotones[f*10+c]);
                // The "No Nif" key gets a smaller red font and help text, and is disabled when
                // permitirNoIden is off.
                if (txtBotones[f*10+c].equalsIgnoreCase("No Nif"))
                {
                    boton.setFont(fuenteBoton2);
                    boton.setToolTipText(
                        "<html>Si es un documento distinto de Identificación fiscal.<br /> " +
                        "Primer  dígito <b> '#' <br />" +
                        "Obligatorio 9 caracteres</b>");
                      boton.setForeground(Color.red);
                    if (! conf.permitirNoIden)
                      boton.setEnabled(false);
                }
                else
                  boton.setFont(fuenteBoton);

                // Non-focusable keys leave keyboard focus in the text field, so focoEnNif keeps
                // pointing at the field being edited.
                boton.setFocusable(false);
                // Every key shares one listener, which tells keys apart by their text.
                boton.addActionListener(botonPulsado);

                panelTeclado.add(boton);
                boton.setSize(anchoBoton,altoBoton);

                boton.setLocation(posX, posY);

                posX += anchoCelda;
            }
            posY += altoCelda;
        }

        botonesCreados = true;
    }


    /**
     * Concatena el texto de la tecla pulsada al valor del textbox
     * activo (NIF o apellidos).
     * @param v String con el valor pulsado
     */
    void cargarValorTecla(String v)
    {
        // The length is checked before appending and trimmed, so a 13-character NIF can take one
        // more key and a 14-character one ignores further keys; the surname stops at 40.
        if (focoEnNif)
        {
          if (edNif.getText().trim().length() < 14)
            edNif.setText(edNif.getText() + v);
        }
        else
          if (edApellido.getText().trim().length() < 40)
            edApellido.setText(edApellido.getText() + v);
    }


    /**
     * Borra el último carácter del textbox activo.
     * */
    void teclaBorrar()
    {
        // Always removes the last character regardless of caret position; an empty field is left
        // unchanged.
        JTextField editor;
        if (focoEnNif)
            editor = edNif;
        else
            editor = edApellido;

        String texto = editor.getText();
        if (texto.length() > 0)
        {
            editor.setText(texto.substring(0, texto.length() - 1));
        }
    }


    /**
     * Completa el NIF con el carácter dado, comprobando la validez del NIF
     * resultante.<br> Si no es correcto se mantiene en el textbox.
     * @param v Carácter a añadir
     */
    void completaYValidaNif(String v)
    {
        // The candidate is written to the field whether or not it validates; validity only decides
        // where focus moves.
        String nif = edNif.getText();
        nif += v;

        if (this.validaNif(nif))
        {
            edNif.setText(nif);   // OK
            if (! conf.usarApellidos)
            {
                // btAceptar is built non-focusable, so it is made focusable before it can receive
                // focus.
                btAceptar.setFocusable(true);
                btAceptar.requestFocus(true);
            }
            else
                edApellido.requestFocus();  // Pasa a entrada de apellido
        }
        else
            edNif.setText(nif);  // No esta vacio para que conste...
    }
    
    /**
     * Returns the NIF unchanged.
     */
    public String formatoNif(String nif){
        return nif;
    }


    /**
     * Comprueba si está correcto el DNI o NIF
     * @param nif DNI o NIF a validar
     * @return Devuelve TRUE si está OK y FALSE si no.
     */
    boolean validaNif(String nif)
    {return valNif.checkNif(nif );}


    /**
     * Valida el apellido, comprobando que <b>no</b> esté vacío cuando se necesite
     * el apellido.
     * @param nombre String conteniendo el valor a duprobar
     * @return TRUE si está OK, FALSE si no.
     */
    boolean validaNombre(String nombre)
    {
        // A surname is checked only when usarApellidos is on and necesitaApellido is true; then it
        // must have at least three characters after trimming, so "  Li " fails and "Ruiz" passes,
        // while null fails.
        if (! conf.usarApellidos)
            return true;
        else if (necesitaApellido)
            return (nombre != null) && (nombre.trim().length() >= 3);
        else
            return true;
    }
    
   
    /**
     * Controlador de evento genérico para todos los botones del teclado
     */
     ActionListener botonPulsado = new ActionListener()
    {
        @Override
        public void actionPerformed(ActionEvent evt)
        {
            JButton boton = (JButton) evt.getSource();
            String v = boton.getText();

                if (v.equals("No Nif"))
                {
                    // Extrajero.
                    procesoNoNif();
                    return;
                }
                else if (v.equals("◄"))
                    // tecla borrar
                    teclaBorrar();
                else
                    // carga el valor en el campo
                    cargarValorTecla(v);
            lbNifErroneo.setVisible(false);
            timerCierreVentana.restart();

        }
    };
   

    /** It's called when non identification fiscal: prefixes the NIF with '#'. */
    void procesoNoNif()
    {
        // Adds '#' at most once, e.g. "X123" becomes "#X123"; the prefix then counts toward the
        // 14-character limit of cargarValorTecla.
        String valor = edNif.getText();
        if(edNif.getText().startsWith("#")){
            return;
        }
        edNif.setText("#" + valor);
        lbNifErroneo.setVisible(false); 
    }

    /**
     * Checks run in order and the first failure returns: a '#' entry while permitirNoIden is off,
     * a '#' entry shorter than 9 characters, a NIF rejected by validaNif, then the surname. Each
     * failure moves focus to the faulty field, and the dialog stays open.
     */
    void pulsadoAceptar()
    {
        // Valida el nif y el nombre.
        boolean valido = false;
        
        //Es no identificación fiscal y ademas está desactivada esta opcion
        if(edNif.getText().startsWith("#")&&!conf.permitirNoIden){
            edNif.requestFocus();
            ponerFocoEnNif(true);
            java.awt.Toolkit.getDefaultToolkit().beep(); // Aviso acústico
            lbNifErroneo.setVisible(true);
            return;
        }
        //Otros NIF
        if(edNif.getText().startsWith("#")&&edNif.getText().length()<9){
            mostrarAyudaNif();
            edNif.requestFocus();
            return;
        }

        //Nif no válido
        valido = validaNif(edNif.getText());
        if(!valido){
            edNif.requestFocus();
            ponerFocoEnNif(true);
            java.awt.Toolkit.getDefaultToolkit().beep(); // Aviso acústico
            lbNifErroneo.setVisible(true);
            return;
        }

        //nombre no válido
        valido = validaNombre(edApellido.getText());
        if (!valido){
            edApellido.requestFocus();
            ponerFocoEnNif(false);
            java.awt.Toolkit.getDefaultToolkit().beep(); // Aviso acústico
            lbNombreErroneo.setVisible(true);
            return;
        }

        // The only place the results are set; both are trimmed before the dialog hides.
        nifTecleado = edNif.getText().trim();
        apellidoTecleado = edApellido.getText().trim();
        cerrar();
    }


    /** It's called when the button cancel is pressed */
    void pulsadoCancelar()
    {
        cerrar();
    }


    /**
     * Oculta la ventana. Detiene el timer de cierre. Cancela los avisos desde
     * el cardreaders.
     */
    void cerrar()
    {
        // Stopping the timer first keeps it from firing after the dialog is gone;
        // setVisible(false) hides without disposing, so a later show reuses the keys already
        // built.
        timerCierreVentana.stop();
        // Passing null ends card notices to this dialog until formWindowActivated registers it
        // again.
        Global.mainForm.lectorSC.registrarVentanaAvisable(null);
        setVisible(false);
    }


    /** teclaRealPulsada() is called when a key is pressed in the textbox.
     * It inserts the corresponding character instead of the pressed key.
     * */
    void teclaRealPulsada(KeyEvent evt)
    {
        // Called from keyTyped on either field. Letters and digits are upper-cased, e.g. 'a'
        // becomes "A" and 'ñ' becomes "Ñ", and pass the same length limits as the on-screen keys;
        // any other character is dropped.
        char k = evt.getKeyChar();

        // Backspace reaches keyTyped as '\b'; the field's own binding was removed in the
        // constructor, so this is the only deletion.
        if (k == '\b')
            teclaBorrar();
        else if (Character.isDigit(k)  || Character.isLetter(k))
        {
            cargarValorTecla(String.valueOf(k).toUpperCase());
        }

        // Consuming the event keeps the field from inserting the raw character as well.
        evt.consume();                   // para que no lo inserte el control

        lbNifErroneo.setVisible(false);
        lbNombreErroneo.setVisible(false);

        timerCierreVentana.restart();      // rearma el timer
    }

    
    /**
     * Resalta el rótulo del campo activo (NIF o nombre) y actualiza la
     * variable focoEnNif.
     * @param poner Si es TRUE el campo activo es el NIF. Si es FALSE el nombre.
     */
    void ponerFocoEnNif(boolean poner)
    {
         // The active field's label turns red and the other black, and focoEnNif is updated to
         // match.
         if (poner)
         {
             lbNif.setForeground(Color.RED);
             lbApellido.setForeground(Color.BLACK);
         }
         else
         {
             lbNif.setForeground(Color.BLACK);
             lbApellido.setForeground(Color.RED);
         }

         focoEnNif = poner;
    }

    void mostrarAyudaNif()
    {
        // The help dialog is created, shown, and disposed after setVisible returns.
        timerCierreVentana.stop();
        DlgOtrosNif dlgnif = new DlgOtrosNif(null);
        dlgnif.setVisible(true);
        dlgnif.dispose();
        dlgnif = null;
        // The close timer is stopped while the help dialog shows and rearmed after it returns, so
        // time spent in it does not count.
        timerCierreVentana.restart();
    }


    /**
     * Fixed bounds set here are only a starting point: the constructor swaps in PercentLayout and
     * ajustarPanelEditores repositions the labels and editors.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        panelEditores = new MiPanel();
        panelL1 = new javax.swing.JPanel();
        lbRotulo = new SmoothLabel();
        lbIconoDNIe = new javax.swing.JLabel();
        panelL2 = new javax.swing.JPanel();
        lbNif = new SmoothLabel();
        edNif = new javax.swing.JTextField();
        lbNifErroneo = new SmoothLabel();
        panelL3 = new javax.swing.JPanel();
        lbApellido = new SmoothLabel();
        edApellido = new javax.swing.JTextField();
        lbNombreErroneo = new SmoothLabel();
        panelTeclado = new MiPanel();
        panelBotones = new MiPanel();
        btCancelar = new javax.swing.JButton();
        btAceptar = new javax.swing.JButton();

        // conf must already be assigned when this runs.
        setBackground(conf.colorPanel);
        setUndecorated(true);
        // Registration with the card reader happens on each activation, not once.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowActivated(java.awt.event.WindowEvent evt) {
                formWindowActivated(evt);
            }
        });
        // First show builds the keys; every show focuses the NIF field and starts the timer.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        getContentPane().setLayout(null);

        panelEditores.setOpaque(false);
        panelEditores.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                panelEditoresMouseClicked(evt);
            }
        });

        panelEditores.setLayout(null);

        panelL1.setOpaque(false);
        panelL1.setLayout(null);

        lbRotulo.setFont(new Font("Microsoft Sans Serif", 3, 30)); // NOI18N
        lbRotulo.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // Visible texts come from translation keys through Global.trad.
        lbRotulo.setText(Global.trad.valor("TicketRequiereIdentificacion")); // NOI18N
        lbRotulo.setMaximumSize(new java.awt.Dimension(2000, 200));
        lbRotulo.setPreferredSize(new java.awt.Dimension(2000, 200));
        panelL1.add(lbRotulo);
        lbRotulo.setBounds(-10, 10, 440, 40);

        lbIconoDNIe.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lbIconoDNIe.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        lbIconoDNIe.setFocusable(false);
        lbIconoDNIe.setHorizontalTextPosition(javax.swing.SwingConstants.LEFT);
        lbIconoDNIe.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseReleased(java.awt.event.MouseEvent evt) {
                lbIconoDNIeMouseReleased(evt);
            }
        });
        panelL1.add(lbIconoDNIe);
        lbIconoDNIe.setBounds(1054, 11, 68, 48);

        panelEditores.add(panelL1);
        panelL1.setBounds(10, 10, 790, 50);

        panelL2.setOpaque(false);
        panelL2.setLayout(null);

        lbNif.setFont(new Font("Microsoft Sans Serif", 3, 30)); // NOI18N
        lbNif.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        // The NIF label and field carry the same help text as the "No Nif" key.
        lbNif.setText(Global.trad.valor("IntroduzcaNifPassaporte")); // NOI18N
        lbNif.setToolTipText("<html>Si es un documento distinto de Identificación fiscal.<br /> Primer  dígito <b> '#' <br />Obligatorio 9 caracteres</b>");
        lbNif.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                lbNifMouseClicked(evt);
            }
        });
        panelL2.add(lbNif);
        lbNif.setBounds(10, 10, 420, 40);

        // Fourteen columns match the 14-character limit enforced in cargarValorTecla.
        edNif.setColumns(14);
        edNif.setFont(new Font("Microsoft Sans Serif", 1, 36)); // NOI18N
        edNif.setToolTipText("<html>Si es un documento distinto de Identificación fiscal.<br /> Primer  dígito <b> '#' <br />Obligatorio 9 caracteres</b>");
        edNif.setMargin(new java.awt.Insets(1, 6, 1, 1));
        edNif.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                edNifMouseClicked(evt);
            }
        });
        edNif.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                edNifFocusGained(evt);
            }
        });
        edNif.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                edNifKeyTyped(evt);
            }
        });
        panelL2.add(edNif);
        edNif.setBounds(390, 10, 360, 46);

        lbNifErroneo.setFont(new Font("Microsoft Sans Serif", 3, 30)); // NOI18N
        lbNifErroneo.setForeground(new java.awt.Color(255, 0, 0));
        lbNifErroneo.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lbNifErroneo.setText("Error Ident. Fiscal."); // NOI18N
        lbNifErroneo.setToolTipText("");
        panelL2.add(lbNifErroneo);
        lbNifErroneo.setBounds(750, 10, 290, 50);

        panelEditores.add(panelL2);
        panelL2.setBounds(0, 60, 1100, 80);

        panelL3.setOpaque(false);
        panelL3.setLayout(null);

        lbApellido.setFont(new Font("Microsoft Sans Serif", 3, 30)); // NOI18N
        lbApellido.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lbApellido.setText(Global.trad.valor("IntroduzcaApellido")); // NOI18N
        panelL3.add(lbApellido);
        lbApellido.setBounds(0, 10, 430, 35);

        edApellido.setColumns(4);
        edApellido.setFont(new Font("Microsoft Sans Serif", 1, 36)); // NOI18N
        edApellido.setMargin(new java.awt.Insets(1, 6, 1, 1));
        edApellido.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                edApellidoMouseClicked(evt);
            }
        });
        edApellido.addFocusListener(new java.awt.event.FocusAdapter() {
            public void focusGained(java.awt.event.FocusEvent evt) {
                edApellidoFocusGained(evt);
            }
        });
        edApellido.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                edApellidoKeyTyped(evt);
            }
        });
        panelL3.add(edApellido);
        edApellido.setBounds(390, 0, 360, 46);

        lbNombreErroneo.setFont(new Font("Microsoft Sans Serif", 3, 30)); // NOI18N
        lbNombreErroneo.setForeground(new java.awt.Color(255, 0, 0));
        lbNombreErroneo.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        lbNombreErroneo.setText("Apellido erróneo"); // NOI18N
        panelL3.add(lbNombreErroneo);
        lbNombreErroneo.setBounds(750, 0, 340, 40);

        panelEditores.add(panelL3);
        panelL3.setBounds(0, 130, 1100, 70);

        getContentPane().add(panelEditores);
        panelEditores.setBounds(0, 0, 1110, 240);

        panelTeclado.setOpaque(false);
        panelTeclado.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                panelTecladoMouseClicked(evt);
            }
        });

        panelTeclado.setLayout(null);

        getContentPane().add(panelTeclado);
        // The keyboard panel starts with no width; PercentLayout gives it its real size before
        // ajustarPanelTeclado reads it.
        panelTeclado.setBounds(0, 0, 0, 10);

        panelBotones.setOpaque(false);

        btCancelar.setFont(new Font("Microsoft Sans Serif", 1, 30)); // NOI18N
        btCancelar.setText(Global.trad.valor("Cancelar")); // NOI18N
        btCancelar.setFocusable(false);
        btCancelar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btCancelarActionPerformed(evt);
            }
        });

        btAceptar.setFont(new Font("Microsoft Sans Serif", 1, 30)); // NOI18N
        btAceptar.setText(Global.trad.valor("Aceptar")); // NOI18N
        btAceptar.setFocusable(false);
        btAceptar.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btAceptarActionPerformed(evt);
            }
        });

        // The Accept and Cancel buttons are laid out by GroupLayout with fixed margins and a
        // stretchable gap between them.
        org.jdesktop.layout.GroupLayout panelBotonesLayout = new org.jdesktop.layout.GroupLayout(panelBotones);
        panelBotones.setLayout(panelBotonesLayout);
        panelBotonesLayout.setHorizontalGroup(
            panelBotonesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(panelBotonesLayout.createSequentialGroup()
                .add(140, 140, 140)
                .add(btAceptar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 279, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 199, Short.MAX_VALUE)
                .add(btCancelar, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 293, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(147, 147, 147))
        );
        panelBotonesLayout.setVerticalGroup(
            panelBotonesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, panelBotonesLayout.createSequentialGroup()
                .add(30, 30, 30)
                .add(panelBotonesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(btAceptar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                    .add(btCancelar, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE))
                .addContainerGap())
        );

        getContentPane().add(panelBotones);
        panelBotones.setBounds(10, 450, 1058, 139);

        pack();
    }//GEN-END:initComponents

    /**
     * Focus changes by mouse or code keep focoEnNif in step with the field that actually has
     * focus.
     */
    private void edApellidoFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_edApellidoFocusGained
        ponerFocoEnNif(false);
    }//GEN-LAST:event_edApellidoFocusGained

    /**
     * Any click on the panels or fields counts as activity and restarts the inactivity timer.
     */
    private void panelEditoresMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_panelEditoresMouseClicked
        timerCierreVentana.restart();
    }//GEN-LAST:event_panelEditoresMouseClicked

    private void panelTecladoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_panelTecladoMouseClicked
        timerCierreVentana.restart();
    }//GEN-LAST:event_panelTecladoMouseClicked

    private void edApellidoMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_edApellidoMouseClicked
        timerCierreVentana.restart();
    }//GEN-LAST:event_edApellidoMouseClicked

    private void edNifMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_edNifMouseClicked
        timerCierreVentana.restart();
    }//GEN-LAST:event_edNifMouseClicked

    /**
     * Both fields share one handler, so typing obeys the same rules whichever field is active.
     */
    private void edApellidoKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_edApellidoKeyTyped
        teclaRealPulsada(evt);
    }//GEN-LAST:event_edApellidoKeyTyped

    private void edNifKeyTyped(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_edNifKeyTyped
        teclaRealPulsada(evt);
    }//GEN-LAST:event_edNifKeyTyped

    private void edNifFocusGained(java.awt.event.FocusEvent evt) {//GEN-FIRST:event_edNifFocusGained
        ponerFocoEnNif(true);
    }//GEN-LAST:event_edNifFocusGained

    /**
     * Accept can open the help dialog, so the wait cursor stays on until it returns.
     */
    private void btAceptarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btAceptarActionPerformed
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        pulsadoAceptar();
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }//GEN-LAST:event_btAceptarActionPerformed

    private void formComponentShown(java.awt.event.ComponentEvent evt) {//GEN-FIRST:event_formComponentShown
        // Keys and editors are placed only after the first show, when panel sizes are known.
        if (! botonesCreados)
        {
            ajustarPanelTeclado();
            ajustarPanelEditores();
        }

        edNif.requestFocus();
        ponerFocoEnNif(true);
        // The timer starts on every show, and each show also asks the main form to suspend its
        // screensaver.
        timerCierreVentana.start();
        Global.mainForm.desactivarSalvaPantalla();
        
    }//GEN-LAST:event_formComponentShown

    private void btCancelarActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btCancelarActionPerformed
        pulsadoCancelar();
    }//GEN-LAST:event_btCancelarActionPerformed

    private void formWindowActivated(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowActivated
    Global.mainForm.lectorSC.registrarVentanaAvisable(this);
    }//GEN-LAST:event_formWindowActivated

    private void lbIconoDNIeMouseReleased(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lbIconoDNIeMouseReleased
    }//GEN-LAST:event_lbIconoDNIeMouseReleased

    private void lbNifMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_lbNifMouseClicked
    // Clicking the NIF label opens the same help shown for a '#' entry under 9 characters.
    mostrarAyudaNif();
    }//GEN-LAST:event_lbNifMouseClicked
//GEN-BEGIN:variables
    private javax.swing.JButton btAceptar;
    private javax.swing.JButton btCancelar;
    private javax.swing.JTextField edApellido;
    private javax.swing.JTextField edNif;
    private javax.swing.JLabel lbApellido;
    private javax.swing.JLabel lbIconoDNIe;
    private javax.swing.JLabel lbNif;
    private javax.swing.JLabel lbNifErroneo;
    private javax.swing.JLabel lbNombreErroneo;
    private javax.swing.JLabel lbRotulo;
    private javax.swing.JPanel panelBotones;
    private javax.swing.JPanel panelEditores;
    private javax.swing.JPanel panelL1;
    private javax.swing.JPanel panelL2;
    private javax.swing.JPanel panelL3;
    private javax.swing.JPanel panelTeclado;
    // End of variables declaration//GEN-END:variables

}
