/*
 * Reads a key=value text file into an insertion-ordered map and can write that map back to the
 * same file. cargar opens the file only if it exists, passes each line through add and remembers
 * the path. guardar refuses to write until such a load has succeeded.
 */
package gestor.utiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Almacena y carga cadenas simples desde un fichero clave=valor
 */
public class AlmacenStrings 
{
   LinkedHashMap<String,String> hash;
   /**
    * Set only after the file was found and opened in cargar; guardar returns false while it is
    * null.
    */
   String miFichero = null; 
   
   
   public AlmacenStrings()
   {
      hash = new LinkedHashMap<String,String>();
   }
   
   
   public void cargar(String fichero)
   {
      try {
         BufferedReader  bf=null;
         
         File origen = new File(fichero); 
         if (origen.exists()) {
           bf = new BufferedReader(new FileReader(fichero));
           cargar (bf, hash);
           miFichero = fichero;
         }  
      } catch(Exception exc) {System.out.println(exc.getMessage());}
   }
   
   
   void cargar (BufferedReader bf, HashMap<String,String> mapa)throws IOException
   {
      String linea;
      while((linea=bf.readLine()) !=null) 
         add(linea,mapa);
      bf.close();
   }
   
   
   void add (String linea, HashMap<String,String> mapa)
   {   
      linea = linea.trim();
      if (linea.length()==0 || linea.startsWith("#")) return;
      
      // Limit 2 keeps any further '=' in the value, so "a=b=c" stores key "a" with value "b=c".
      String[] partes = linea.split("=",2);

      // Keys are lowercased, and a line with no '=' stores an empty value; a repeated key
      // overwrites the earlier value but keeps its first position in the map.
      String clave = partes[0].trim().toLowerCase();
      String valor = "";
      if (partes.length>1)
      {
         valor = partes[1].trim();
         if (valor.startsWith("\""))  valor = valor.replaceFirst("^\"","");
         if (valor.endsWith  ("\""))  valor = valor.replaceFirst("\"$","");
         if (valor.indexOf   ("\\n")>0) valor = valor.replaceAll("\\\\n", "\n");
      }
      mapa.put(clave,valor);
   }
   
   
   public String valor(String clave)
   {
      return "";
   }
   
   
   public boolean guardar()
   {
      if (miFichero==null) return false;
      try {
         PrintWriter pw = new PrintWriter(new FileOutputStream(miFichero,false));
         // Writes each pair as "key = value" with the lowercased key; stripped quotes and skipped
         // comment lines are not restored.
         for (String s : hash.keySet()) pw.println(s + " = " + hash.get(s));
         pw.close();
         return true;
      } catch(Exception exc) {System.out.println(exc.getMessage()); return false;}
   }
   
}
