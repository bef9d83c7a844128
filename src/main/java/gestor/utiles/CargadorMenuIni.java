/*
 * Parses a menu definition file into a list of menus, each holding its buttons, where every menu
 * and button has text lists whose index 0 comes from this file and later indices from
 * translations. almacenLineas reads the non-blank, non-# lines, and cargarIni walks them with pop,
 * opening a menu on a {…} line and a button on a […] line and filling fields from texto=,
 * textomenu=, detalle= and cola= lines. formateaBoton finishes each button when the next header or
 * the end arrives, registering it by name so menus left without text can borrow it. addTraduccion
 * appends one text per language from another loaded instance.
 */
package gestor.utiles;

import gestor.datos.RegistroCola;
import gestor.datos.TablaColas;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Carga y almacena el menu.ini como estructura de datos.
 */
public class CargadorMenuIni
{
   
   almacenLineas lineas;
   public ArrayList<datosMenu> menus;
   /**
    * Filled by formateaBoton, keyed by the upper-cased button name; cargarIni reads it afterwards
    * to give untitled menus the text of a same-named button.
    */
   private final HashMap<String, datosBoton> botones = new HashMap<>();
   
   FormateadorBotones formateador = new FormateadorBotones();
   
   /**
    * Carga los menus y botones desde el fichero menu.ini
    * 
    */
   public void cargarIni(File ini)  {
      
      lineas = new almacenLineas(ini);
      menus  = new ArrayList<>();
      datosMenu  menuActual  = null;
      datosBoton botonActual = null;
      try {
         // Requiring {principal} first ensures menuActual is set before any [button] line adds to
         // it; an empty file makes get(0) throw, and either failure is caught below with menus
         // left empty.
         if (!lineas.lineas.get(0).equalsIgnoreCase("{principal}")) 
         {
            throw new Exception ("La primera l\u00ednea de datos de menu.ini debe ser {PRINCIPAL}");
         }
         String linea;
         while ( (linea = lineas.pop())!=null )
         {
            // Key prefixes are matched case-insensitively through lineaCmp, while values are cut
            // from the original line so their case survives.
            String lineaCmp = linea.toLowerCase();
            if (linea.startsWith("{")) {
               // A button's fields end only at the next header, so the pending button is finished
               // before a new menu starts.
               if (botonActual!=null){
                  formateaBoton(botonActual);
                  botonActual = null;
               }
               menuActual = new datosMenu(quitaCorchetes(linea).toUpperCase());
               menus.add(menuActual);
            }
   
            if (linea.startsWith("[")) {
               if (botonActual!=null) {
                  formateaBoton(botonActual);
                  botonActual = null;
               }
               botonActual = new datosBoton(quitaCorchetes(linea).toUpperCase());
               menuActual.botones.add(botonActual);
            }
   
            // A texto= line before any [button] finds botonActual null; the exception is caught
            // below and ends parsing with what was built so far.
            if (lineaCmp.startsWith("texto=")) {
               // quita drops the prefix length (6 for "texto=") and trims, so "Texto= Alta " gives
               // "Alta".
               String txt = quita(linea,6);
               botonActual.setTexto(txt);
               botonActual.setTextoSinFormato(txt);
            }
            
            if (lineaCmp.startsWith("textomenu=")) {
                menuActual.setTexto(quita(linea,10)) ;
            }
            
            if (lineaCmp.startsWith("detalle=")) {
                botonActual.detalles = quita(linea,8); 
            }
            
            if (lineaCmp.startsWith("cola=")) {
                botonActual.cola     = quita(linea,5);   
            }
            
         }
      } catch (Exception ex) {ex.printStackTrace();}
      
      // The last button has no following header, so it is finished here.
      if (botonActual!=null) formateaBoton(botonActual);
      
      for (datosMenu dm : menus) 
      {
         // A menu without textomenu= takes both texts from the button of the same name and links
         // it in db; otherwise its own name becomes the text.
         if (dm.textos.get(0).isEmpty())
         {
            if (botones.containsKey(dm.nombre)) 
            {
               datosBoton db = botones.get(dm.nombre);
               dm.db = db;
               dm.setTexto (db.textos.get(0));
               dm.setTextoSinFormato (db.textosSinFormato.get(0));
            }
            else 
            {
                dm.setTexto(dm.nombre);
                dm.setTextoSinFormato(dm.nombre);
            }
         }
      }
   }
   
   
   private void formateaBoton(datosBoton db)
   {
       try
       {
           // El boton #h no lleva texto
           if (db.nombre.equalsIgnoreCase("#h"))  { 
               // Returning here also skips botones.put, so a #h button is never found by name.
               db.setTexto("");
               db.setTextoSinFormato("");
               return;
           }
           
           String txt;
           
           // Without texto=, the text is the description of the queue named by db.cola, which
           // defaults to the button's own name; an unknown queue gives an empty text.
           if (!db.textos.get(0).isEmpty()) {
               txt = db.textos.get(0);
           } else {
               TablaColas tabColas = TablaColas.getTablaColas();
               RegistroCola regCola = tabColas.buscar(db.cola);
               if (regCola != null) txt = regCola.descripcion;
                               else txt = "";
           }
           
           // Si ya viene formateado
           if ( txt.startsWith("<html>") ) 
           {
               // Text already in HTML is kept as the formatted text; the plain text is detalle=
               // when given, else the HTML passed through limpiaHtml.
               if (db.detalles!=null) 
                        db.setTextoSinFormato(db.detalles);
               else
                        db.setTextoSinFormato(Global.limpiaHtml(txt));
           }
           else
           {
               // Names longer than four characters are passed to the formatter as menus: "MENU1"
               // (5) gives true, "B1" gives false.
               boolean esMenu = (db.nombre.length()>4);
               String result = formateador.formatear(txt, db.detalles, esMenu);
               db.setTexto(result);
               db.setTextoSinFormato(txt);
           }
           botones.put(db.nombre,db);
       }
       catch (Exception exc) {exc.printStackTrace();}
   }
   
   
   private String quitaCorchetes(String l) 
   {
      // Takes the first and last characters as the brackets: "[ Alta ]" gives "Alta"; a
      // one-character header makes substring throw.
      return l.substring(1,l.length()-1).trim();
   }
   
   
   private String quita(String l, int n)
   {
      return l.substring(n).trim();
   }
    
    
    public datosMenu buscarMenu (String nombre)
    {
       // Names compare ignoring case; the first match wins, and null means there is no such menu.
       for (datosMenu dm : menus) if (dm.nombre.equalsIgnoreCase(nombre)) return dm;
       return null;
    }
    
    
    public datosBoton buscarBoton (String nombre, datosMenu menu)
    {
       for (datosBoton db : menu.botones) if (db.nombre.equalsIgnoreCase(nombre)) return db;
       return null;
    }
    
    
    /**
     * Agrega una traducción añadiendo un textoTraducido en cada menu y cada botón
     * @param trad 
     */
    public void addTraduccion (CargadorMenuIni trad)
    {
        for (datosMenu dm : menus)
        {
            // Menus and buttons are matched by name, not position, so a translation file may list
            // them in another order.
            datosMenu menuTrad = trad.buscarMenu(dm.nombre);
            if (menuTrad != null) {
                
               // Each menu and each of its buttons gets exactly one new entry per call, real or
               // "??", so index i of every text list stays on the same language.
               dm.textos.add (menuTrad.textos.get(0));
               dm.textosSinFormato.add(menuTrad.textosSinFormato.get(0));

               for (datosBoton db:dm.botones) {
                    datosBoton botonTrad = trad.buscarBoton(db.nombre,menuTrad);
                    if (botonTrad != null) {
                        db.textos.add(botonTrad.textos.get(0));
                        db.textosSinFormato.add(botonTrad.textosSinFormato.get(0));
                    } else {
                       db.textos.add("??");
                       db.textosSinFormato.add("??");
                    }
               }
            }
            else    // no hay traducción para el 'menu', ponemos ??
            {
                dm.textos.add("??");
                dm.textosSinFormato.add("??");
                
                for (datosBoton db:dm.botones) {
                    db.textos.add("??");
                    db.textosSinFormato.add("??");
                 }
            }
        }
    }
    
    
    
    //------------------------------------------------------------------
    //                   CLASE ALMACEN LINEAS
    //------------------------------------------------------------------
    public class almacenLineas
    {
        ArrayList <String> lineas = new ArrayList<>();
        int idx = 0;
        
        public String pop()
        {
           // Returns null once every line is consumed, which ends the loop in cargarIni.
           if (idx == lineas.size()) return null;
           String ret = lineas.get(idx);
           idx++;
           return ret;
        }
        
        public void push()
        {
            idx--;
        }
        
        public almacenLineas (File ini)
        {
            // A read failure is printed and keeps the lines read so far; a missing file leaves the
            // list empty.
            try {
               BufferedReader  bf = new BufferedReader(new FileReader(ini));
               String linea;
               while((linea=bf.readLine()) !=null) {
                   linea = linea.trim();
                   if (!linea.isEmpty() && !linea.startsWith("#")) {
                        lineas.add(linea);
                   }
               }
               bf.close();

            }
            catch (Exception exc) { exc.printStackTrace(); }
        }
    }
    
    //------------------------------------------------------------------
    //                   CLASE DATOS
    //------------------------------------------------------------------
    private class datos
    {
        public String nombre;
        public String cola;         // Si hay cola asociada
        public ArrayList<String> textos;            // Formateados
        public ArrayList<String> textosSinFormato;  
        
        protected datos (String n)
        {
            textos = new ArrayList<>();
            textosSinFormato = new ArrayList<>();
            nombre = n;
            // The queue defaults to the name, so a button without cola= looks up the queue named
            // like itself.
            cola = nombre;
            
            textos.add("");             // 0 Siempre es el texto definido en menu.ini
            textosSinFormato.add("");   // 0 Siempre es el texto definido en menu.ini
        }
        
        public void setTexto(String s)
        {
            textos.set(0, s);
        }
        
        public void setTextoSinFormato (String s)
        {
            textosSinFormato.set(0, s);
        }
    }
    
    public class datosMenu extends datos
    {
        public datosBoton db = null;    // Si el menu es un boton (de la cola por ejemplo)
        public ArrayList<datosBoton> botones;
        
        public datosMenu(String n)
        {
            super(n);
            botones = new ArrayList<>();
        }
    }
    
    public class datosBoton extends datos
    {
        /**
         * Text from detalle=; null when that line is absent, which formateaBoton checks.
         */
        public String detalles;
        
        public datosBoton (String n) 
        {
            super(n);
        }
    }
    
}
