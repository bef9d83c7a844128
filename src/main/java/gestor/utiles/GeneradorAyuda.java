package gestor.utiles;

import gestor.InfoServicio;
import gestor.InfoServicios;

import java.io.File;
import java.util.LinkedHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Páginas de ayuda de un idioma, leídas de un fichero XML (formato descrito en ayuda/Ayuda.xml):
 * {@code <ayuda><menu>intro</menu><pagina cola="A" tique="no" titulo="...">html</pagina></ayuda>}.
 * Los nombres de los servicios se toman en el idioma activo mientras se ejecuta generar.
 */
public class GeneradorAyuda {

    /** Datos de la página de una cola. */
    public static class DatoXml {
        public String cola;
        /** La página ofrece el botón de obtener ticket. */
        public boolean tique = true;
        String titulo;
        String texto;
    }

    private static final String ESTILO = "<html><head><style>"
            + "body { font-family: Arial; font-size: 18pt; color: #222222; background: #ffffff; }"
            + "h1 { font-size: 26pt; color: #1d4f91; }"
            + "p.enlace { font-size: 24pt; margin-top: 14px; margin-bottom: 14px; }"
            + "</style></head><body>";
    private static final String FIN = "</body></html>";

    private final InfoServicios infoServicios;
    private final LinkedHashMap<String, DatoXml> datos = new LinkedHashMap<String, DatoXml>();
    private final LinkedHashMap<String, String> paginas = new LinkedHashMap<String, String>();

    public GeneradorAyuda(InfoServicios infoServicios) {
        this.infoServicios = infoServicios;
    }

    /**
     * Lee el fichero de ayuda y construye el menú y las páginas. Devuelve false si el fichero no
     * existe o no se puede leer.
     */
    public boolean generar(String rutaXml) {
        File fichero = new File(rutaXml);
        if (!fichero.isFile()) return false;
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fichero);
            NodeList nodos = doc.getDocumentElement().getElementsByTagName("pagina");
            for (int i = 0; i < nodos.getLength(); i++) {
                Element e = (Element) nodos.item(i);
                DatoXml d = new DatoXml();
                d.cola = e.getAttribute("cola").trim().toUpperCase();
                d.tique = !e.getAttribute("tique").trim().matches("(?i)no|0|false");
                d.titulo = e.getAttribute("titulo").trim();
                d.texto = e.getTextContent();
                if (d.cola.length() == 0) continue;
                if (d.titulo.length() == 0) d.titulo = nombre(d.cola);
                datos.put(d.cola, d);
                paginas.put(d.cola, "<h1>" + d.titulo + "</h1>" + d.texto);
            }
            // Menú: texto opcional y un enlace por cada servicio visible con página, y por la del
            // botón de cita previa, en el orden del fichero.
            NodeList menu = doc.getDocumentElement().getElementsByTagName("menu");
            StringBuilder sb = new StringBuilder(menu.getLength() > 0 ? menu.item(0).getTextContent() : "");
            for (DatoXml d : datos.values()) {
                InfoServicio info = infoServicios.get(d.cola);
                if (info != null && info.visible || d.cola.equals("#CP"))
                    sb.append("<p class=\"enlace\"><a href=\"cola=").append(d.cola).append("\">")
                            .append(nombre(d.cola)).append("</a></p>");
            }
            paginas.put("menu", sb.toString());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Página "menu" o la de una cola; "" si no la hay. */
    public String pagina(String cola) {
        String cuerpo = cola == null ? null : paginas.get("menu".equals(cola) ? cola : cola.toUpperCase());
        return cuerpo == null ? "" : ESTILO + cabecera() + cuerpo + FIN;
    }

    /** Página con solo el nombre del servicio. */
    public String generarPaginaVacia(String cola) {
        return ESTILO + cabecera() + "<h1>" + nombre(cola) + "</h1>" + FIN;
    }

    /** Datos de la página de la cola; null si no tiene página. */
    public DatoXml datosayuda(String cola) {
        return cola == null ? null : datos.get(cola.toUpperCase());
    }

    /** Nombre del servicio en el idioma activo, sin html. */
    private String nombre(String cola) {
        InfoServicio info = infoServicios.get(cola);
        String n = info == null ? "" : Global.limpiaHtml(info.getDescripcion());
        if (n.length() == 0 && cola.equalsIgnoreCase("#CP")) {
            try {
                n = Global.limpiaHtml(Global.gestorIdiomas.traduccionActual().valor("SiTieneCita"));
            } catch (Exception e) {
                // sin traducciones cargadas
            }
        }
        return n.length() == 0 ? cola : n;
    }

    /** Imagen ayuda/cabecera.jpg de la carpeta de trabajo, si existe (FormAyuda la extrae del jar). */
    private static String cabecera() {
        File f = new File("ayuda/cabecera.jpg").getAbsoluteFile();
        return f.isFile() ? "<img src=\"" + f.toURI() + "\"><br>" : "";
    }
}
