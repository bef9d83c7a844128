package gestor.utiles;

import gestor.Configuracion;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.geom.AffineTransform;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;

/**
 * Imprime el tique de turno en la impresora de nombre dado con PrinterJob. La página y su
 * contenido salen de Configuracion: tamaño AnchoTicket x AltoTicket en mm menos los cuatro
 * márgenes. Si el contenido no cabe, se reduce entero hasta caber. Con corte activado, tras la
 * página se mandan en crudo a la misma impresora los bytes de codigosCorte.
 */
public class ImpresorTicket implements Printable {

    private static final double PUNTOS_POR_MM = 72 / 25.4;
    private static final String LETRA = Font.SANS_SERIF;
    /** Medidas sin transformación, las mismas en cualquier impresora. */
    private static final FontRenderContext FRC = new FontRenderContext(null, true, true);

    private final String nombreImpresora;
    private String nombrePlataforma = "";
    private String nombreCola = "";
    private String numeroTicket = "";
    // idTicket y nif se guardan pero no van en el papel.
    private String idTicket = "";
    private String nif = "";
    private String textoTicket = "";
    private Timestamp horaEmision;
    private Timestamp horaCalculada;
    private boolean imprimirCorte = false;

    public ImpresorTicket(String nombreImpresora) {
        this.nombreImpresora = nombreImpresora;
    }

    public void setNombrePlataforma(String s) { nombrePlataforma = nz(s); }
    public void setNombreCola(String s) { nombreCola = nz(s); }
    public void setNumeroTicket(String s) { numeroTicket = nz(s); }
    public void setIdTicket(String s) { idTicket = nz(s); }
    public void setNif(String s) { nif = nz(s); }
    public void setTextoTicket(String s) { textoTicket = nz(s); }
    public void setHoraEmision(Timestamp t) { horaEmision = t; }
    public void setHoraCalculada(Timestamp t) { horaCalculada = t; }
    public void setImprimirCorte(boolean b) { imprimirCorte = b; }

    /**
     * Imprime un tique con los datos puestos. Cualquier fallo se lanza al llamador.
     */
    public void print() throws PrinterException, PrintException {
        PrintService servicio = buscarServicio();
        Configuracion conf = Configuracion.instanciaUnica();

        PrinterJob pj = PrinterJob.getPrinterJob();
        pj.setPrintService(servicio);
        pj.setJobName("Tique " + numeroTicket);
        // Con Book la página queda tal cual; setPrintable la cambiaría por el papel más parecido
        // de los que anuncia la impresora.
        Book libro = new Book();
        libro.append(this, formatoPagina(conf));
        pj.setPageable(libro);
        pj.print();

        byte[] corte = conf.codigosCorteTicket;
        if (imprimirCorte && corte != null && corte.length > 0) {
            servicio.createPrintJob().print(new SimpleDoc(corte, DocFlavor.BYTE_ARRAY.AUTOSENSE, null), null);
        }
    }

    PrintService buscarServicio() throws PrinterException {
        for (PrintService ps : PrintServiceLookup.lookupPrintServices(null, null)) {
            if (ps.getName().equalsIgnoreCase(nz(nombreImpresora).trim())) {
                return ps;
            }
        }
        throw new PrinterException("No existe la impresora '" + nombreImpresora + "'");
    }

    static PageFormat formatoPagina(Configuracion conf) {
        double ancho = conf.anchoTicket * PUNTOS_POR_MM;
        double alto = conf.altoTicket * PUNTOS_POR_MM;
        double izq = conf.margenTicketIzquierdo * PUNTOS_POR_MM;
        double sup = conf.margenTicketSuperior * PUNTOS_POR_MM;
        Paper papel = new Paper();
        papel.setSize(ancho, alto);
        papel.setImageableArea(izq, sup,
                Math.max(1, ancho - izq - conf.margenTicketDerecho * PUNTOS_POR_MM),
                Math.max(1, alto - sup - conf.margenTicketInferior * PUNTOS_POR_MM));
        PageFormat pf = new PageFormat();
        pf.setOrientation(PageFormat.PORTRAIT);
        pf.setPaper(papel);
        return pf;
    }

    /** Un renglón: texto ya convertido en contorno, o la imagen del logo. */
    private static class Renglon {
        final Shape texto;
        final Image imagen;
        final double ancho, alto;

        Renglon(String texto, Font letra) {
            LineMetrics lm = letra.getLineMetrics(texto, FRC);
            // Como contorno: la letra sale igual en cualquier impresora, sin sustituciones.
            this.texto = letra.createGlyphVector(FRC, texto).getOutline(0, lm.getAscent());
            this.imagen = null;
            this.ancho = anchura(texto, letra);
            this.alto = lm.getHeight();
        }

        Renglon(Image imagen, double ancho, double alto) {
            this.texto = null;
            this.imagen = imagen;
            this.ancho = ancho;
            this.alto = alto;
        }
    }

    @Override
    public int print(Graphics g, PageFormat pf, int pagina) {
        if (pagina > 0) {
            return NO_SUCH_PAGE;
        }
        Configuracion conf = Configuracion.instanciaUnica();
        double ancho = pf.getImageableWidth();
        double alto = pf.getImageableHeight();

        List<Renglon> renglones = new ArrayList<>();
        if (conf.imprimirLogo && !nz(conf.iconoImpresion).isEmpty()) {
            try {
                Image logo = ImageIO.read(new File(conf.iconoImpresion));
                if (logo != null) {
                    double w = logo.getWidth(null), h = logo.getHeight(null);
                    double f = Math.min(ancho / w, alto * 0.25 / h);
                    renglones.add(new Renglon(logo, w * f, h * f));
                }
            } catch (Exception e) {
                // Sin logo legible el tique sale igual.
            }
        }
        Font normal = new Font(LETRA, Font.PLAIN, 8);
        Font negrita = new Font(LETRA, Font.BOLD, 9);
        anade(renglones, conf.textoAgenciaTributaria, negrita, ancho);
        anade(renglones, nombrePlataforma, normal, ancho);
        anade(renglones, nombreCola, negrita, ancho);
        // El número, grande: 40 puntos, o menos si no cabe a lo ancho.
        anade(renglones, numeroTicket, new Font(LETRA, Font.BOLD, 40), ancho);
        anade(renglones, (nz(conf.textoSalaEspera) + " " + textoTicket).trim(), normal, ancho);
        if (conf.imprimirHoraCita && hayHora(horaCalculada)) {
            anade(renglones, nz(conf.textoHoraCita).trim() + " " + Fecha.formatoHoraHM(horaCalculada), normal, ancho);
        }
        if (conf.imprimirHoraTicket && hayHora(horaEmision)) {
            anade(renglones, nz(conf.textoHoraTicket).trim() + " " + Fecha.formatoHoraHM(horaEmision), normal, ancho);
        }

        double total = 0;
        for (Renglon r : renglones) {
            total += r.alto;
        }
        // Si no cabe a lo alto, todo se reduce por igual.
        double escala = total > alto ? alto / total : 1;
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.setColor(Color.BLACK);
        g2.translate(pf.getImageableX(), pf.getImageableY());
        g2.scale(escala, escala);
        double y = 0;
        for (Renglon r : renglones) {
            double x = (ancho / escala - r.ancho) / 2;
            if (r.imagen != null) {
                g2.drawImage(r.imagen, (int) Math.round(x), (int) Math.round(y),
                        (int) Math.round(r.ancho), (int) Math.round(r.alto), null);
            } else {
                g2.fill(AffineTransform.getTranslateInstance(x, y).createTransformedShape(r.texto));
            }
            y += r.alto;
        }
        g2.dispose();
        return PAGE_EXISTS;
    }

    /** Añade el texto partido en renglones que quepan a lo ancho; un texto vacío no ocupa sitio. */
    private static void anade(List<Renglon> renglones, String texto, Font letra, double ancho) {
        List<String> lineas = new ArrayList<>();
        String linea = "";
        for (String palabra : nz(texto).trim().split("\\s+")) {
            String prueba = linea.isEmpty() ? palabra : linea + " " + palabra;
            if (!linea.isEmpty() && anchura(prueba, letra) > ancho) {
                lineas.add(linea);
                linea = palabra;
            } else {
                linea = prueba;
            }
        }
        lineas.add(linea);
        for (String l : lineas) {
            if (!l.isEmpty()) {
                // Una sola palabra más ancha que el papel va en letra menor.
                double a = anchura(l, letra);
                renglones.add(new Renglon(l, a > ancho ? letra.deriveFont((float) (letra.getSize2D() * ancho / a)) : letra));
            }
        }
    }

    private static double anchura(String texto, Font letra) {
        return letra.getStringBounds(texto, FRC).getWidth();
    }

    private static boolean hayHora(Timestamp t) {
        return t != null && !t.equals(Fecha.TimestampNulo);
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }
}
