package gestor;

import gestor.utiles.Global;
import gestor.utiles.SmoothLabel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

// JPanel con un título (etiqueta), un panel de retorno al menú superior
// y un panel siguiente cuando no entran todos los servicios
public class PanelBotones extends JPanel {
    public String nombre;
    // panel de retorno
    public PanelBotones panelRetorno = null;
    // panel siguiente
    public PanelBotones panelSiguiente = null;
    public boolean mostrarBotonSiguiente = true;
    public String claveBotonSiguiente = "";
    public SmoothLabel etiqueta = null;
    // dimensión del botón
    public Rectangle dimBoton = null;
    // incremento del tamaño de los botones del menú
    public int incrBotonMenu = -999;
    public boolean tieneSubMenus = false;
    ArrayList<JButton> botones = new ArrayList<>();

    public PanelBotones(String nombre) {
        this.nombre = nombre;
        // Null layout: every child needs explicit bounds.
        setLayout(null);
        setBackground(Configuracion.instanciaUnica().colorPanel);
    }

    public void nuevoBoton(JButton boton) {
        add(boton);
        botones.add(boton);
    }

    public int numBotones() {
        return botones.size();
    }

    public void cambiaTitulo(String text) {
        // The label is created once and reused for later titles.
        if (etiqueta == null) {
            etiqueta = new SmoothLabel();
            etiqueta.setHorizontalAlignment(SwingConstants.CENTER);
            etiqueta.setFont(new Font("Arial", Font.BOLD | Font.ITALIC, 40));
            etiqueta.setForeground(Color.DARK_GRAY);
            add(etiqueta);
        }
        // no mostramos el símbolo al final del título
        text = Global.limpiaHtml(text);
        // The suffix is 8 characters long, hence the cut.
        if (text.endsWith(" &#x25ba")) text = text.substring(0, text.length() - 8);
        etiqueta.setText(text);
    }

    public void ajustarBotonMenu() {
        for (JButton boton : botones) {
            if (boton instanceof PanelTactil.BotonMenu) {
                // Height grows by half the increment, truncated toward zero: 20 gives +20 width
                // and +10 height, -5 gives -5 and -2. Only BotonMenu buttons change.
                boton.setSize(boton.getWidth() + incrBotonMenu, boton.getHeight() + incrBotonMenu / 2);
            }
        }
    }
}
