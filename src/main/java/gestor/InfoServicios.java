package gestor;

import gestor.datos.RegistroCola;
import gestor.datos.TablaColas;
import gestor.utiles.Global;
import gestor.utiles.TraduccionColas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

// Información de todos los servicios existentes en MENU.ini
public class InfoServicios {
    public HashMap<String, InfoServicio> servicios = new HashMap<String, InfoServicio>();
    public HashMap<String, ArrayList<InfoServicio>> listaNombreAlternativos = new HashMap<String, ArrayList<InfoServicio>>();
    private String descMasLarga = "Gestores/Asesores";
    public boolean todosCitaPrevia;
    public boolean hayNombresAlternativos = false;

    /**
     * Replaces any earlier entry with the same key.
     */
    public InfoServicio nuevo(String cola, String descripcion) {
        InfoServicio serv = new InfoServicio(cola);
        serv.setDescripcion(descripcion, 0);
        servicios.put(cola, serv);
        return serv;
    }

    public InfoServicio get(String cola) {
        return servicios.get(cola);
    }

    public void completar() {
        // nombres alternativos
        cargarBotonesalternativos(); // solo idioma principal
        // información asociada
        TablaColas colas = TablaColas.getTablaColas();
        Configuracion conf = Configuracion.instanciaUnica();
        ArrayList<String> visibles = comprobarListaVisibles();
        todosCitaPrevia = true;
        for (RegistroCola regCola : colas) {
            String cola = regCola.cola;
            if (!regCola.activa) continue;

            if (!regCola.citaPrevia) todosCitaPrevia = false;
            // descripcion: idioma principal (multiidioma: como mínimo uno)
            String descripcion = regCola.descripcion;
            // se puede modificar desde la configuración
            if (conf.nombresColas.containsKey(cola))
                descripcion = conf.nombresColas.get(cola);
            InfoServicio infoser = nuevo(cola, descripcion);
            // servicio visible (por defecto) o no
            if (visibles != null) {
                if (!visibles.contains(cola)) infoser.visible = false;
            }
        }
        // cargar nombres de los idiomas secundarios (cada idioma cargará todas las descripciones para un idioma determinado)
        cargarIdiomasAlternativos();
    }

    // depura la lista de servicios visibles: descarta las colas inexistentes o inactivas
    ArrayList<String> comprobarListaVisibles() {
        // Side effect: replaces the configured list with the filtered one, in the same order. "#H"
        // blanks (uppercase only) are kept.
        if (Configuracion.instanciaUnica().serviciosVisibles == null) return null;
        ArrayList<String> nueva = new ArrayList<String>();
        TablaColas colas = TablaColas.getTablaColas();
        for (String cola : Configuracion.instanciaUnica().serviciosVisibles) {
            if (cola.startsWith("#H")) {
                nueva.add(cola);
                continue;
            }
            RegistroCola reg = colas.buscar(cola);
            if (reg == null || !reg.activa) continue;

            nueva.add(cola);
        }
        // reestablecer la lista mejorada
        Configuracion.instanciaUnica().serviciosVisibles = nueva;
        return nueva;
    }

    public boolean noHayVisibles() {
        for (InfoServicio inf : servicios.values()) {
            if (inf.visible) return false;
        }
        return true;
    }

    // descripción más larga de todas
    public String getDescripcionLarga(int idioma) {
        // descMasLarga is a field starting at "Gestores/Asesores" (17 characters), so the result
        // never shortens across calls or languages. Needs descLarga[idioma] set for every service,
        // which for idioma > 0 happens in cargarIdiomasAlternativos.
        int maxLargo = descMasLarga.length();
        for (InfoServicio info : servicios.values()) {
            String descLarga = info.descLarga[idioma];
            if (descLarga.length() > maxLargo) {
                maxLargo = descLarga.length();
                descMasLarga = descLarga;
            }
        }
        return descMasLarga;
    }

    void cargarIdiomasAlternativos() {
        GestorIdiomas gi = Global.gestorIdiomas;
        if (gi.numeroIdiomas < 2) return;

        for (int idioma = 1; idioma < gi.numeroIdiomas; idioma++) {
            // Translations are looked up by nombre, so alternative entries use their numbered key.
            TraduccionColas tc = new TraduccionColas(idioma);
            for (InfoServicio info : servicios.values())
                info.setDescripcion(tc.descripcion(info.nombre), idioma);
        }
    }

    public boolean ExisteColaDeCitaPrevia() {
        TablaColas colas = TablaColas.getTablaColas();
        for (String cola : servicios.keySet()) {
            RegistroCola reg = colas.buscar(cola);
            if (reg != null && reg.citaPrevia && reg.activa) return true;
        }
        return false;
    }

    /**
     * Each line is "QUEUE=description". Repeated queues get numbered keys: two lines for A give
     * "A1" and "A2"; a line without "=" is skipped. Only language 0 is set here.
     * hayNombresAlternativos is set as soon as the file exists, even if reading then fails.
     */
    void cargarBotonesalternativos() {
        BufferedReader bf = null;
        try {
            File origen = new File(Global.gestorIdiomas.rutaIdiomaPrincipal + "nombresAlternativos.txt");
            if (!origen.exists()) return;
            hayNombresAlternativos = true;
            bf = new BufferedReader(new FileReader(origen));
            String linea;
            while ((linea = bf.readLine()) != null) {
                linea = linea.trim();
                String ps[] = Global.split(linea, '=');
                if (ps.length < 2) continue;
                String cola = ps[0].trim().toUpperCase();
                if (!listaNombreAlternativos.containsKey(cola)) {
                    listaNombreAlternativos.put(cola, new ArrayList<InfoServicio>());
                }
                ArrayList<InfoServicio> miembros = listaNombreAlternativos.get(cola);
                String nombreCola = cola + (miembros.size() + 1);
                InfoServicio inser = new InfoServicio(cola);
                inser.setDescripcion(ps[1], 0);
                inser.nombre = nombreCola;
                inser.esNombreAlternativo = true;
                miembros.add(inser);
                servicios.put(nombreCola, inser);
            }
        } catch (Exception e) {
            //no existe archivo o fallo en la lectura del mismo
        } finally {
            try {
                if (bf != null) bf.close();
            } catch (Exception e) {
            }
        }
    }
}
