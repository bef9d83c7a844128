package gestor;

import gestor.utiles.Global;

// información asociada a un servicio existente en MENU.ini (desde el punto de vista del módulo MENÚ)
public class InfoServicio {
    public String cola = "";
    public String[] descripcion; // (multiidioma) una misma cola puede tener muchas descripciones de cola (descripcionSinFormato puede ser igual)
    public String[] descLarga; // (multiidioma)
    public String[] descripcionSinFormato; // (multiidioma)
    public String nombre;
    public boolean visible = true;
    public boolean esNombreAlternativo = false;

    /**
     * Arrays are sized from the current language count, so cargarIdiomas must run before any
     * instance is created.
     */
    public InfoServicio(String unaCola) {
        cola = unaCola;
        descripcion = new String[Global.gestorIdiomas.numeroIdiomas];
        descripcionSinFormato = new String[Global.gestorIdiomas.numeroIdiomas];
        descLarga = new String[Global.gestorIdiomas.numeroIdiomas];
        nombre = cola;
    }

    // Función general para todos los idiomas (sobre el idioma activo)
    public String getDescripcionConFormato() {
        return descripcion[Global.gestorIdiomas.idiomaActivo()];
    }

    // Función general para todos los idiomas (sobre el idioma activo)
    public String getDescripcion() {
        return descripcionSinFormato[Global.gestorIdiomas.idiomaActivo()];
    }

    // establecer la descripcion necesita el idioma como parámetro para trabajar con el idioma correcto
    public void setDescripcion(String desc, int idioma) {
        descLarga[idioma] = "";
        // Example: "Caja#Pagos" gives the two-line HTML "Caja<br>Pagos", descLarga "Pagos" (5 > 4
        // characters; ties take the second part) and "Caja Pagos" for speech. Text already in HTML
        // leaves descLarga empty. Only the first two '#' parts are used.
        if (desc.toLowerCase().startsWith("<html>")) {
            descripcion[idioma] = desc;
            descripcionSinFormato[idioma] = Global.limpiaHtml(desc);
        } else if (desc.indexOf('#') >= 0) {
            String ps[] = Global.split(desc, '#');
            // formato: en dos líneas
            descripcion[idioma] = "<html><center>" + ps[0] + "<br>" + ps[1] + "</center></html>";
            // se elige la línea de mayor longitud
            descLarga[idioma] = ps[0].length() > ps[1].length() ? ps[0] : ps[1];
            // para mensaje de voz
            descripcionSinFormato[idioma] = ps[0] + " " + ps[1];
        } else {
            descripcion[idioma] = desc;
            descLarga[idioma] = desc;
            descripcionSinFormato[idioma] = desc;
        }
    }
}
