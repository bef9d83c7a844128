/*
 * Main translation table. At construction, recursos/traduccion.txt inside Autoservicio.jar is read
 * into jarMap. When an external file is loaded through cargar, every jar key missing from hash is
 * added, the table is saved and the user is told new keys were added. valor looks in hash first,
 * then in jarMap.
 */
package gestor.utiles;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JOptionPane;

public final class TraductorPrincipal extends AlmacenStrings
{
    /**
     * Keeps the jar's key order, so missing keys are added to hash in file order.
     */
    LinkedHashMap<String,String> jarMap=new LinkedHashMap<String, String>();
    
    public TraductorPrincipal()
    {   
       cargarJar();        
    }
    
    @Override
    public void cargar(String fichero)
    {
        super.cargar(fichero);
        // Must run after super.cargar so that hash already holds the external entries; otherwise
        // every jar key would look missing.
        comprobarTablaExterna();
    }
    
    void cargarJar()
    {
        JarEntry entrada;
        BufferedReader bf;
                
        try
        {
            // This relative name is resolved against the working directory. A missing entry leaves
            // jarMap empty. The jar is closed on leaving, with the entry's reader.
            try (JarFile jar=new JarFile("Autoservicio.jar")) {
                entrada=jar.getJarEntry("recursos/traduccion.txt");
                if(entrada==null)
                    return;
                bf=new BufferedReader(new InputStreamReader(jar.getInputStream(entrada)));

                cargar(bf,jarMap);
            }
        }catch(IOException exc){
            // An unreadable jar only prints the message and leaves jarMap empty, so lookups rely
            // on the external table alone.
            System.out.println(exc.getMessage());
        }      
    }  
    
    void comprobarTablaExterna()
    {
        boolean guardarTabla=false;         
        
        for(String key:jarMap.keySet())
        {
            if(!hash.containsKey(key))
            {
                hash.put(key, jarMap.get(key));                
                guardarTabla=true;
            }
        }
        if(guardarTabla)
        {            
            guardar();
            JOptionPane.showMessageDialog(null, "Se han añadido claves al fichero 'Traducción.txt'."+
                    "\nSi ha traducido dicho fichero compruebe las nuevas entradas.\n"+
                    "Si utiliza traducción múltiple, consolide todos los fichero 'Traducción.txt'.");
        }
    }
    
    @Override
    public String valor(String clave)
    {
        // Callers may pass any case, but only keys stored in lower case can match. A key found in
        // neither table gives "" rather than null.
        clave=clave.toLowerCase();
        String s=hash.get(clave);
        if(s==null)
        {
            s=jarMap.get(clave);
            if(s==null)
                s="";
        }
        return s;
    }

}
