/*
 * Loads an INI-style key=value file into an insertion-ordered map of Dato entries, expands {$name}
 * macros in the values, serves typed lookups with defaults and can write the file back. Comment
 * and blank lines are stored as placeholder entries, so guardar reproduces the file's layout. Each
 * entry keeps a working value, which macro expansion changes, and an original value, which is what
 * guardar writes. Subclasses read settings through the protected valor overloads, may point
 * mapaMacros at another map for expansion and change settings with ponValor.
 */
package gestor.utiles;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*  
 *  Descripcion:    Se encarga de cargar los datos iniciales de configuracion desde un fichero INI
 *                  Permite seleccionar el tipo de dato a recolectar (string, boolean, etc)
 */



public class ConfiguracionBase
{
    //******************************************************************************************************
    //                                 Atributos
    //******************************************************************************************************
    
    protected LinkedHashMap <String,Dato>   data;
    /**
     * Remembered by cargar even when loading fails; guardar writes to this name.
     */
    String nombreFichero;
    /**
     * Counter that gives each stored comment or blank line a distinct key "&0", "&1", … so none
     * overwrites another.
     */
    int    dummyKey = 0;
    
    /**
     * The lazy .+? makes "{$a}{$b}" two matches instead of one spanning both.
     */
    Pattern regex1  = Pattern.compile("\\{\\$.+?\\}");  // patron {$variableReemplazo}
    Pattern regex2  = Pattern.compile("\\{\\#.+?\\}");  // patron {#1} {#2} {#n}
    
    Logger  log     = null;
    
    /**
     * A raw Map so it can hold Dato or String values; mapConTipo reads either kind.
     */
    protected Map mapaMacros;       // Se puede redefinir para las sustituciones

    //******************************************************************************************************
    //                                 Métodos
    //******************************************************************************************************
    
    public ConfiguracionBase ()
    {
        data      = new LinkedHashMap<>();
        // By default, macros resolve against the file's own entries.
        mapaMacros = data;
    }

    
    /**
     * Constructor con clase de logging
     * @param log 
     */
    public ConfiguracionBase (Logger log)
    {
        this();
        this.log = log;
    }
    
    
    
    /**
     * devuelve TRUE o FALSE en función de si se a podido leer el fichero.
    */
    public  boolean cargar (String fichero)
    {
        nombreFichero = fichero;
        
        try {
            File file = new File(fichero); 
            // A missing file returns false without reading, with nombreFichero already set.
            if (!file.exists()) return false;

            try (BufferedReader bf = new BufferedReader(new FileReader(file))) {
                String linea;
                while ((linea=bf.readLine()) !=null) {
                    add(linea);
                }
            }
        } 
        catch(Exception exc) {
            System.out.println(exc.getMessage());
            return false;
        }
        
        // Sustitución de las variables
        for (String key : data.keySet()) 
        {
            Dato dato = data.get(key);
            // Placeholder lines are skipped. Entries are expanded in file order, and a referenced
            // entry supplies its value as expanded so far, so its own macros are resolved only if
            // it comes earlier in the file.
            if (!dato.clave.equals("##")) {
               // Only valor changes; valorOriginal keeps the macro text, so guardar writes
               // "{$dir}/log" back rather than its expansion.
               dato.valor = sustituye (dato.valor, regex1, mapaMacros);
            }
        }
       
        return true;
    }
   
    
    void add  (String linea) 
    {   
       linea = linea.trim();

       Dato   dato;
       String clave;

       if (linea.length()==0 || linea.startsWith("#")) 
       {
           // Almacena una clave  FAKE solo para guardar tal cual la forma de linea (comentarios, espacios...)
           dato  = new Dato("##",linea);
           clave = "&" + dummyKey++;
           data.put(clave,dato);
           return;
       }

       String[] partes = linea.split("=",2);  // dividir en dos.. antes del igual y despues del igual

       // The limit of 2 leaves later '=' signs in the value; a line without '=' gets an empty
       // value.
       clave = partes[0].trim();
       String valor = "";
       if (partes.length>1) valor = partes[1].trim();
       ponValor(clave,valor);
    }
   
   
   protected void ponValor  (String clave, String valor)
   {
       // Lookup uses the lowercased key while Dato keeps the original spelling for guardar; a
       // repeated key updates the first entry in place, keeping its position and spelling.
       String key = clave.toLowerCase();
       Dato dato   = buscar(key);
       if (dato==null) {
           dato  = new Dato(clave,valor);
           data.put(key,dato);
       }
       else {
           dato.valor = valor;
           // Both values change, so a value set here is also what guardar writes.
           dato.valorOriginal = valor;
       }
   }
    

    /**
     * Sustituye las macros definidas {$nombre} con su valor 
     * @param cadena
     * @return 
     */
       
    public String sustituye (String cadena) 
    {
        return sustituye (cadena, regex1, data);
    }
    
    
    /**
     * Sustituciones con HashMap de Dato ó de String (aunque no pueda asegurarlo)
     * @param cadena
     * @param regex
     * @param mapa
     * @return 
     */
    public String sustituye (String cadena, Pattern regex, Map mapa) 
    {
        // Matches are found in the original cadena, but replacements go into result, each
        // replacing the first remaining occurrence of that exact text, so a macro used twice is
        // replaced once per match.
        Matcher     match           = regex.matcher(cadena);
        String      patron;
        String      result  = cadena;
        String   key;
            
        while ( match.find()==true )    
        {
            // Tomar el patron de la linea
            patron = cadena.substring(match.start(),match.end()); 
            // Only the braces are removed, so the key keeps its marker: "{$Ruta}" looks up "$ruta"
            // and "{#1}" looks up "#1", the form the args map uses.
            key   = patron.substring(1,patron.length()-1);         // quitar { }
            
            // Comprobar si hay mas  aparte de la key   nombreCheque,123,A
            // Con eso obtendremos el patron de un replace
            // Usando {$ns,nombreCheque} segun el numero de más podrá hacer {#1} {#2} {#3}
            String [] params = key.split(",");
            // Parameterised form: with $saludo = "Hola {#1}", "{$saludo, Ana}" splits into
            // "$saludo" and "Ana", args maps "#1" to "Ana", and the pattern becomes "Hola Ana".
            if (params.length > 1) 
            {
                // nombreCheque
                key = params[0].toLowerCase().trim();
                // An unknown key leaves the pattern as it is in the result.
                if (!mapa.containsKey(key)) continue;
                
                HashMap<String,String> args = new HashMap<>();
                for (int i=1; i<params.length; i++) {
                    args.put("#"+i, params[i].trim());
                }

                // A ese string de cheques, sustituirle #1 #2 #3
                String patronExpandido = sustituye (mapConTipo(mapa, key), regex2, args);
                result = replace(result, patron, patronExpandido);
                continue;
            }
            
            key = key.toLowerCase();
            if ( mapa.containsKey(key) ) 
            {
                // Reemplazar el RESULT porque podría entrar en linea {$} anteriormente ya cambiada
                result      = replace(result, patron, mapConTipo(mapa, key));
            } 
        } // end while
        
        return  result;
        
    }
    
   
   /**
    * codifica las variables para cuadrar Dato con String
    * @param mapa
    * @param key
    * @return 
    */
   String mapConTipo(Map mapa, Object key)
   {
        Object obj = mapa.get(key);
        // A value of any other type makes the String cast throw ClassCastException.
        if (obj instanceof Dato) return ((Dato)obj).valor;
        return (String)obj;
   }
   
   
   
    String replace(String dest, String viejo, String nuevo)
    {
        // viejo must occur in dest; otherwise indexOf gives -1 and substring throws.
        int pos = dest.indexOf(viejo);
        int n  = viejo.length();
        return dest.substring(0,pos) +  nuevo  + dest.substring(pos+n);       
    }
   
   
   
    public Dato buscar (String clave) 
    {
        return data.get(clave.toLowerCase());
    }
   
    
    public boolean guardar()
    {
        try {
               PrintWriter pw = new PrintWriter(new FileOutputStream(nombreFichero,false));
               // Iterates in insertion order, so entries come out in file order, with keys first
               // added by ponValor at the end.
               for (Iterator<String> it = data.keySet().iterator(); it.hasNext();) {
                   Dato d = data.get(it.next());
                   // Placeholder entries write their stored line verbatim; the others write the
                   // original-case key and the unexpanded valorOriginal, with no spaces around
                   // '='.
                   if (d.clave.equals("##"))
                          pw.println (d.valorOriginal);
                   else
                          pw.println (d.clave + "=" + d.valorOriginal);
               }
               pw.close();
               // PrintWriter keeps write errors to itself; checkError reports them.
               return !pw.checkError();
        } catch(Exception exc) {System.out.println(exc.getMessage());}
        // Also reached when cargar was never called: the null file name makes the FileOutputStream
        // constructor throw.
        return false;
    }
   

    
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
//------------------------------------------------------------------------------
    
    protected String valor (String clave, String porDefecto)
    {
        // Reads the expanded valor, not valorOriginal.
        Dato dato = buscar(clave);
        if (dato==null) return porDefecto;
        
        // Si esta entre comillas, quitarlas
        String s = dato.valor;
        // Strips at most one leading and one trailing double quote: "\"a b\"" gives "a b".
        s = s.replaceFirst("^\"","");
        s = s.replaceFirst("\"$","");
        return s;
    }
    
    protected int valor (String clave, int porDefecto)
    {
        Dato dato = buscar(clave);
        if (dato==null) return porDefecto;
        try {
            // A bad number logs a warning naming the key and file when a logger was given, then
            // falls back to porDefecto; the long, double and float versions work the same way.
            return Integer.parseInt(dato.valor);
        } catch (NumberFormatException exc) {
         if (log!=null) {
         String msg = "Valor numerico ERRONEO en campo " + clave + " en " + nombreFichero;
         log.warning(msg); }
         return porDefecto;
        }
    }
    
    
    protected long valor (String clave, long porDefecto)
    {
        Dato dato = buscar(clave);
        if (dato==null) return porDefecto;
        try {
            return Long.parseLong(dato.valor);
        } catch (NumberFormatException exc) {
         if (log!=null) {
         String msg = "Valor numerico ERRONEO en campo " + clave + " en " + nombreFichero;
         log.warning(msg); }
         return porDefecto;
        }
    }
    
    
    protected double valor (String clave, double porDefecto)
    {
        Dato dato = buscar(clave);
        if (dato==null) return porDefecto;
        try {
            return Double.parseDouble(dato.valor);
        } catch (NumberFormatException exc) {
         if (log!=null) {
         String msg = "Valor numerico ERRONEO en campo " + clave + " en " + nombreFichero;
         log.warning(msg); }
         return porDefecto;
        }
    }
    
    
    protected float valor (String clave, float porDefecto)
    {
        Dato dato = buscar(clave);
        if (dato==null) return porDefecto;
        try {
            return Float.parseFloat(dato.valor);
        } catch (NumberFormatException exc) {
         if (log!=null) {
         String msg = "Valor numerico ERRONEO en campo " + clave + " en " + nombreFichero;
         log.warning(msg); }
         return porDefecto;
        }
    }
    
    
    protected boolean valor(String clave, boolean porDefecto)
    {
        Dato dato = buscar(clave);
        if (dato==null)  return porDefecto;
        // Only "si" in any case is true; "true", "1" or any other present value gives false, not
        // porDefecto.
        return dato.valor.equalsIgnoreCase("si");
    }
    
    
    protected Color valorColor(String clave, Color porDefecto)
    {
        Dato dato = buscar(clave);
        if (dato!=null) {
            try {
                // Expects "r,g,b" such as "255, 128, 0"; fewer than three parts, non-numbers or
                // components outside 0–255 (which Color rejects) all give porDefecto.
                String [] rgb = dato.valor.split(",");
                return new Color ( Integer.parseInt(rgb[0].trim()),
                                   Integer.parseInt(rgb[1].trim()),
                                   Integer.parseInt(rgb[2].trim()) );
            } catch (Exception e) {return porDefecto;}
        } 
        else return porDefecto;
    }
    
    
    protected Date  valor(String clave, Date  porDefecto)
    {
        Dato dato = buscar(clave);
        if (dato!=null) {
            try {
                // Expects day/month/year as dd/MM/yyyy; an unparsable value logs a warning and
                // gives porDefecto.
                SimpleDateFormat dateFormatDMA = new SimpleDateFormat("dd/MM/yyyy");
                return dateFormatDMA.parse(dato.valor);
            } catch (ParseException exc) { 
                if (log!=null) {
                String msg = "Valor de fecha ERRONEO en campo " + clave + " en " + nombreFichero;
                log.warning(msg);}
                 return porDefecto;
            }
        } 
        else return porDefecto;
   }
    
   
                                    //*******************************************************
                                    //                  CLASE DATO
                                    //*******************************************************
   
   protected class Dato 
   {
      /**
       * The original-case key as written in the file, or "##" for stored comment and blank lines.
       */
      public String clave;
      public String valor;
      /**
       * The value as loaded or last set by ponValor; guardar writes this, while macro expansion
       * touches only valor.
       */
      public String valorOriginal;
      
      public Dato(String nuevaClave, String nuevoValor) {
         clave = nuevaClave;
         valor = nuevoValor;
         valorOriginal = nuevoValor;
      }

   } // fin clase Dato
 

}
