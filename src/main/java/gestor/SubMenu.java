package gestor;

import gestor.datos.RegistroCola;
import gestor.datos.TablaColas;
import gestor.utiles.CargadorMenuIni;
import gestor.utiles.Global;

import java.util.ArrayList;

// Almacena los botones existentes en el submenú
public class SubMenu {
    public String nombre;
    public ArrayList<SubMenu> menus = new ArrayList<SubMenu>();
    public ArrayList<InfoServicio> servicios = new ArrayList<InfoServicio>();
    ArrayList<ElementoOrdenado> ordenados = new ArrayList<ElementoOrdenado>();
    public PanelBotones paneles[];
    public String nombres[];
    CargadorMenuIni.datosMenu dm = null;

    public SubMenu(String nombre) {
        this.nombre = nombre;
        // One name per language; index 0 is filled here, the others by
        // GestorSubMenus.cargarTraducciones for the old format.
        nombres = new String[Global.gestorIdiomas.numeroIdiomas];
        nombres[0] = nombre;
    }

    public SubMenu(CargadorMenuIni.datosMenu dm) {
        this.dm = dm;
        nombre = dm.nombre;
        nombres = new String[Global.gestorIdiomas.numeroIdiomas];
        nombres[0] = dm.textos.get(0);
    }

    /**
     * With submenus, every element counts: submenus, blanks, queues and alternatives.
     */
    public int numBotones() {
        if (Configuracion.instanciaUnica().usandoSubmenus)
            return ordenados.size();
        else
            return menus.size() + servicios.size();
    }

    /**
     * Old format: info[0] is the submenu name, the rest queue codes or blanks; no deeper nesting.
     */
    public void nuevoSubmenu(String[] info) {
        SubMenu menu = new SubMenu(info[0]);
        for (int i = 1; i < info.length; i++) {
            String cola = info[i].trim();
            if (cola.startsWith("#h") || cola.startsWith("#H")) // botón en blanco
                menu.nuevoHueco();
            else
                menu.nuevaCola(cola);
        }
        menu.crearServicios();
        menus.add(menu);
        ordenados.add(new ElementoOrdenado(menu));
    }

    public void crearSubmenu(CargadorMenuIni cmi, CargadorMenuIni.datosMenu dm) {
        for (int i = 0; i < dm.botones.size(); i++) {
            CargadorMenuIni.datosBoton db = dm.botones.get(i);
            // A button whose name matches a menu definition becomes a submenu even if a queue has
            // the same name.
            CargadorMenuIni.datosMenu dmn = cmi.buscarMenu(db.nombre);
            if (dmn != null) {
                // es un submenu
                nuevoSubmenu(cmi, dmn);
            } else if (db.nombre.equalsIgnoreCase("#h")) {
                // botón en blanco
                nuevoHueco();
            } else {
                // es una cola
                nuevaCola(db);
            }
        }
    }

    public void nuevoSubmenu(CargadorMenuIni cmi, CargadorMenuIni.datosMenu dm) {
        SubMenu menu = new SubMenu(dm);
        menu.crearSubmenu(cmi, dm);
        menu.crearServicios();
        menus.add(menu);
        ordenados.add(new ElementoOrdenado(menu));
    }

    // cola definida en el ini nuevo
    public void nuevaCola(CargadorMenuIni.datosBoton db) {
        ordenados.add(new ElementoOrdenado(db));
    }

    public void nuevaCola(String cola) {
        ordenados.add(new ElementoOrdenado(cola));
    }

    public void nuevoHueco() {
        ordenados.add(new ElementoOrdenado(true));
    }

    // añade el servicio de la cola (y sus nombres alternativos) si está activa, no es especial y es visible
    InfoServicio nuevoServicio(RegistroCola regCola) {
        InfoServicios infoServicios = Configuracion.instanciaUnica().infoServicios;
        if (!regCola.activa || regCola.colaEspecial) return null;

        // Expects InfoServicios.completar to have created an entry for every active, non-special
        // queue. Returns null for inactive, special or hidden queues; alternatives follow the main
        // service.
        InfoServicio serv = infoServicios.get(regCola.cola);
        // servicio visible en el menú o no
        if (!serv.visible) return null;

        servicios.add(serv);
        ArrayList<InfoServicio> alternativos = infoServicios.listaNombreAlternativos.get(regCola.cola);
        if (alternativos != null) {
            servicios.addAll(alternativos);
        }
        return serv;
    }

    // crea los servicios de cada submenú
    public void crearServicios() {
        Configuracion conf = Configuracion.instanciaUnica();
        TablaColas tabColas = TablaColas.getTablaColas();
        // nuevo menú
        if (conf.usandoSubmenus) {
            ArrayList<ElementoOrdenado> ordenados2 = new ArrayList<>();
            ordenados2.addAll(ordenados);
            ordenados.clear();
            // ordenados is rebuilt in order. Queue elements with no table record are dropped; the
            // rest are kept even when nuevoServicio returns null. Submenus and blanks stay in
            // place.
            for (ElementoOrdenado eo : ordenados2) {
                if (eo.cola != null) {
                    RegistroCola reg = tabColas.buscar(eo.cola);
                    if (reg != null) {
                        eo.servicio = nuevoServicio(reg);
                        ordenados.add(eo);
                        // Puede haber más de un boton en el menu con esta cola.
                        for (InfoServicio is : servicios) {
                            if (is.cola.equals(eo.cola) && is.esNombreAlternativo) {
                                ElementoOrdenado eo2 = new ElementoOrdenado(is.cola);
                                eo2.servicio = is;
                                ordenados.add(eo2);
                            }
                        }
                    }
                } else {
                    ordenados.add(eo);
                }
            }

            return;
        }


        // si no hay colas definidas especificamente, utilizamos todas las existentes en la base de datos.
        // En otro caso, utilizamos la definida en el apartado "serviciosVisibles".
        ArrayList<String> visibles = Configuracion.instanciaUnica().serviciosVisibles;
        // This path builds from the global visible list or the whole table, not from the queues
        // stored in ordenados. "#H" entries become placeholder services with queue "hueco".
        if (visibles != null && !visibles.isEmpty()) {
            for (int i = 0; i < visibles.size(); i++) {
                String colavis = visibles.get(i);
                if (colavis.startsWith("#H")) { // botón en blanco (no tiene cola)
                    InfoServicio hueco = new InfoServicio("hueco");
                    servicios.add(hueco);
                } else { // servicio corriente, para la creación de botones
                    RegistroCola regvis = tabColas.buscar(colavis);
                    if (regvis != null)
                        nuevoServicio(regvis);
                }
            }
        } else {
            for (RegistroCola reg : tabColas) {
                nuevoServicio(reg);
            }
        }
    }

    /**
     * Exactly one of submenu, cola or hueco is set per element (the new-ini constructor also
     * copies cola from db); servicio is filled later by crearServicios.
     */
    class ElementoOrdenado {
        public SubMenu submenu = null;
        public String cola = null;
        public InfoServicio servicio = null;
        public boolean hueco = false;
        // Información para los nuevos ini
        public CargadorMenuIni.datosBoton db = null;

        // crea un elemento de menú desde otro SubMenú
        public ElementoOrdenado(SubMenu s) {
            submenu = s;
        }

        // crea un elemento de menú desde una cola
        public ElementoOrdenado(String c) {
            cola = c;
        }

        // crea un elemento de menú desde un servicio del ini nuevo
        public ElementoOrdenado(CargadorMenuIni.datosBoton db) {
            this.db = db;
            cola = db.cola;
        }

        // botón en blanco
        public ElementoOrdenado(boolean hueco) {
            this.hueco = hueco;
        }
    }
}
