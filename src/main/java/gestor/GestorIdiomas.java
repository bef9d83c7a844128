package gestor;

import gestor.utiles.AlmacenStrings;
import gestor.utiles.GeneradorAyuda;
import gestor.utiles.Global;
import gestor.utiles.TraductorSecundario;

import java.awt.Font;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JLabel;

public class GestorIdiomas {
    public boolean idiomaPrincipalUsaCarpeta = false;
    public String rutaIdiomaPrincipal = "";
    public String[] idiomas;
    public int numeroIdiomas = 1;
    private int idiomaActual = 0; // el índice del array donde se encuentra almacenada su respectiva traducción
    AlmacenStrings[] traductores;
    private ImageIcon[] rotulos;
    public ImageIcon[] banderas;
    public Font fuentes[];
    GeneradorAyuda ayudas[];
    ArrayList submenus[];

    // Se crean los rótulos (títulos) en todos los idiomas
    void crearRotulos(JLabel label) {
        // Needs traductores filled by cargarTraducciones.
        rotulos = new ImageIcon[numeroIdiomas];
        for (int i = 0; i < numeroIdiomas; i++) {
            String texto = traductores[i].valor("titulo");
            rotulos[i] = new ImageIcon(GeneradorRotulo.generaRotulo(texto, label));
        }
    }

    ImageIcon rotuloActual() {
        return rotulos[idiomaActual];
    }

    /**
     * No range check: idioma must be below numeroIdiomas, and cargarTraducciones and cargarAyudas
     * must have run first, or the globals receive null.
     */
    public void cambiarIdioma(int idioma) {
        idiomaActual = idioma;
        Global.trad = traductores[idiomaActual];
        Global.generadorAyuda = ayudas[idiomaActual];
    }

    public int idiomaActivo() {
        return idiomaActual;
    }

    public AlmacenStrings traduccionActual() {
        return traductores[idiomaActual];
    }

    // nombre del idioma de longitud máxima
    public String idiomaMasLargo() {
        String s = "";
        if (idiomas != null) {
            for (int i = 0; i < idiomas.length; i++) {
                if (idiomas[i].length() > s.length()) s = idiomas[i];
            }
        }
        return s;
    }

    /**
     * Parses a comma-separated list whose first entry is the main language. Only two or more
     * entries switch to multi-language mode; a single name leaves numeroIdiomas at 1 and idiomas
     * null. Must run before the other loaders, since it sizes their arrays.
     */
    public void cargarIdiomas(String cadena) {
        // Nombres de los directorios de cada idioma
        String idiomasIni[] = Global.split(cadena, ',');
        if (idiomasIni.length > 1) {
            numeroIdiomas = idiomasIni.length;
            idiomas = new String[numeroIdiomas];
            for (int i = 0; i < numeroIdiomas; i++) {
                idiomas[i] = idiomasIni[i].trim();
            }
            // el idioma principal puede estar en el directorio de trabajo o en el directorio correspondiente al idioma
            File idiomaPorDefecto = new File(idiomas[0]);
            if (idiomaPorDefecto.exists() && idiomaPorDefecto.isDirectory()) {
                idiomaPrincipalUsaCarpeta = true;
                // With the folder, main-language files are read from "<name>/"; otherwise
                // rutaIdiomaPrincipal stays empty and they come from the working directory.
                rutaIdiomaPrincipal = idiomas[0] + "/";
            }
        }

        traductores = new AlmacenStrings[numeroIdiomas];
        ayudas = new GeneradorAyuda[numeroIdiomas];
        fuentes = new Font[numeroIdiomas];
        if (numeroIdiomas > 1) cargarBanderas();
    }

    public void cargarTraducciones() {
        // Carga del idioma principal (ya cargado con anterioridad, idioma de los diálogos)
        traductores[0] = Global.trad;
        Global.trad.cargar(rutaIdiomaPrincipal + "traduccion.txt");

        // Carga de los idiomas alternativos
        for (int i = 1; i < numeroIdiomas; i++) {
            // Each secondary store is built on the main store loaded just above.
            TraductorSecundario trad = new TraductorSecundario(Global.trad);
            trad.cargar(idiomas[i] + "/traduccion.txt");
            traductores[i] = trad;
        }
    }

    // las ayudas se cargan en el idioma activo
    public void cargarAyudas(InfoServicios infoServicios) {
        // idioma principal, que puede estar en el directorio de trabajo o en el directorio correspondiente al idioma
        Global.generadorAyuda = new GeneradorAyuda(infoServicios);
        String rutaAyuda;
        if (idiomaPrincipalUsaCarpeta) rutaAyuda = idiomas[0] + "/Ayuda.xml";
        else rutaAyuda = "ayuda/Ayuda.xml";
        // A failed load stores null in ayudas, so Global.generadorAyuda can be null after
        // cambiarIdioma.
        if (!Global.generadorAyuda.generar(rutaAyuda))
            Global.generadorAyuda = null;
        ayudas[0] = Global.generadorAyuda;

        // idiomas alternativos
        for (int i = 1; i < numeroIdiomas; i++) {
            // While help for language i is generated, idiomaActivo() returns i, so code reading
            // the active language (such as InfoServicio.getDescripcion) gets that language's
            // texts. Global.trad is not switched. It is reset to 0 afterwards.
            idiomaActual = i;
            GeneradorAyuda gen = new GeneradorAyuda(infoServicios);
            if (!gen.generar(idiomas[i] + "/ayuda.xml")) gen = null;
            ayudas[i] = gen;
        }
        idiomaActual = 0;
    }

    public void cargarBanderas() {
        banderas = new ImageIcon[numeroIdiomas];
        // ruta de la imagen de la bandera
        File bandera = new File(rutaIdiomaPrincipal + "bandera.gif");
        if (!bandera.exists()) bandera = new File(rutaIdiomaPrincipal + idiomas[0] + ".gif");
        if (bandera.exists()) banderas[0] = new ImageIcon(bandera.getAbsolutePath());
        else banderas[0] = null;
        // ídem para cada uno de los idiomas alternativos
        for (int i = 1; i < numeroIdiomas; i++) {
            bandera = new File(idiomas[i] + "/bandera.gif");
            if (!bandera.exists()) bandera = new File(idiomas[i] + "/" + idiomas[i] + ".gif");
            if (bandera.exists()) banderas[i] = new ImageIcon(bandera.getAbsolutePath());
            else banderas[i] = null;
        }
    }

    public void cargarTraduccionMenus() {
        // Index 0 is never filled. An entry stays null when its submenus.ini cannot be read. Every
        // line is kept, blank ones too, so position i matches the i-th submenu.
        submenus = new ArrayList[numeroIdiomas];
        for (int i = 1; i < numeroIdiomas; i++) {
            try {
                ArrayList<String> submenu = new ArrayList<String>();
                // BufferedReader realiza un búfer en memoria para mejorar la lectura
                BufferedReader bf = new BufferedReader(new FileReader(idiomas[i] + "/submenus.ini"));
                String linea;
                while ((linea = bf.readLine()) != null) {
                    linea = linea.trim();
                    submenu.add(linea);
                }
                bf.close();
                submenus[i] = submenu;
            } catch (Exception e) {
                //no hay traducción
            }
        }
    }
}
