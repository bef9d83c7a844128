/*
 * Builds the SubMenu tree rooted at principal from a menu file and, when more than one language is
 * configured, fills each submenu's per-language names. A file named menu.ini goes through
 * CargadorMenuIni, and that loader is kept so each language's menu.ini can be attached to it.
 * Other .ini files are parsed line by line and translated by position from the submenus.ini lists
 * held by GestorIdiomas. Global.gestorIdiomas must be loaded first, since name arrays are sized
 * from numeroIdiomas.
 */
package gestor;

import gestor.utiles.CargadorMenuIni;
import gestor.utiles.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

public class GestorSubMenus {
    public SubMenu principal;
    CargadorMenuIni cargadorPrincipal = null;

    public void cargar(File fichero) {
        boolean usandoNuevoIni = false;
        if (fichero.getName().toLowerCase().equals("menu.ini")) {
            cargarNuevoIni(fichero);
            usandoNuevoIni = true;
        } else if (fichero.getName().toLowerCase().endsWith("ini")) cargarIni(fichero);
        else cargarXml(fichero);

        if (Global.gestorIdiomas.numeroIdiomas > 1) {
            // A failure here is only printed, so the menus keep their main-language names.
            try {
                if (usandoNuevoIni) cargarNuevasTraducciones();
                else {
                    Global.gestorIdiomas.cargarTraduccionMenus();
                    cargarTraducciones(principal);
                }
            } catch (Exception exc) {
                System.out.println("Error en traducción en SubMenús");
                System.out.println("Compruebe la correción de los archivos Submenus.ini");
            }
        }
    }

    /**
     * Translation by position: the i-th direct child takes entry i of each language's list, so the
     * second submenu gets the second line of that language's submenus.ini; deeper levels are not
     * visited.
     */
    void cargarTraducciones(SubMenu menu) {
        ArrayList trads[] = Global.gestorIdiomas.submenus;
        for (int i = 0; i < menu.menus.size(); i++) {
            SubMenu submenu = menu.menus.get(i);
            for (int j = 1; j < Global.gestorIdiomas.numeroIdiomas; j++)
                submenu.nombres[j] = (String) trads[j].get(i);
        }
    }

    public void cargarIni(File submenu) {
        // BufferedReader realiza un búfer en memoria para mejorar la lectura
        try (BufferedReader bf = new BufferedReader(new FileReader(submenu))) {
            principal = new SubMenu("principal");
            String linea;
            while ((linea = bf.readLine()) != null) {
                linea = linea.trim();
                // "#h" gives a blank button, a line longer than 2 characters is "name,queue,...",
                // and anything else is a queue code; "Caja,A,B" becomes submenu Caja with queues A
                // and B.
                if (linea.startsWith("#h") || linea.startsWith("#H")) {
                    // botón en blanco (no existe cola)
                    principal.nuevoHueco();
                } else if (linea.length() > 2) {
                    // Submenú
                    String[] ps = Global.split(linea, ',');
                    ps[0] = Configuracion.instanciaUnica().sustituye(ps[0]);
                    principal.nuevoSubmenu(ps);
                } else {
                    // Servicio
                    principal.nuevaCola(linea.trim().toUpperCase());
                }
            }
            // Runs after every line is read so all collected entries are resolved together.
            principal.crearServicios();
        } catch (Exception e) {
            // excepción (menú.ini no existe)
        }
    }

    public void cargarNuevoIni(File menu) {
        CargadorMenuIni cargador = new CargadorMenuIni();
        cargador.cargarIni(menu);
        CargadorMenuIni.datosMenu dmPrincipal = cargador.buscarMenu("principal");
        principal = new SubMenu("principal");
        principal.crearSubmenu(cargador, dmPrincipal);
        principal.crearServicios();
        // Kept because cargarNuevasTraducciones adds each language's loader to it, so
        // cargarNuevoIni must run first.
        cargadorPrincipal = cargador;
    }

    void cargarNuevasTraducciones() {
        for (int i = 1; i < Global.gestorIdiomas.numeroIdiomas; i++) {
            CargadorMenuIni cargadorTrad = new CargadorMenuIni();
            cargadorTrad.cargarIni(new File(Global.gestorIdiomas.idiomas[i] + "/menu.ini"));
            cargadorPrincipal.addTraduccion(cargadorTrad);
        }
        copiarTraducciones(principal);
    }

    /** Los textos de cada idioma de menu.ini pasan a los nombres de los submenús, que lee BotonMenu. */
    void copiarTraducciones(SubMenu menu) {
        // Unlike cargarTraducciones this recurses through the whole tree, while principal itself
        // keeps only its main-language name.
        for (SubMenu submenu : menu.menus) {
            for (int i = 1; i < Global.gestorIdiomas.numeroIdiomas; i++)
                submenu.nombres[i] = submenu.dm.textos.get(i);
            copiarTraducciones(submenu);
        }
    }

    // menú en formato xml: sin implementar
    public void cargarXml(File submenu) {
    }
}
