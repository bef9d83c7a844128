/*
 * Loads the queue descriptions for one language. The language folder comes from
 * Global.gestorIdiomas, and colas.ini is read through the inherited cargar after the macro map is
 * taken from the main configuration. Each entry with a non-empty key is copied into mapa under its
 * upper-cased key. Numbered alternative button names from nombresAlternativos.txt are then added
 * to the same map, and descripcion answers from it.
 */
package gestor.utiles;

import gestor.Configuracion;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;

public final class TraduccionColas extends ConfiguracionBase
{
    HashMap<String,String> mapa=new HashMap<String, String>();    
    String path;
        
    public TraduccionColas(int idioma)
    {
        path=Global.gestorIdiomas.idiomas[idioma];
        mapaMacros=Configuracion.instanciaUnica().data;
        cargar(path+"/colas.ini");
        cargarServicios();        
        cargarBotonesAlternativos();        
    }
      
    void cargarServicios()
    {
        for(String key:data.keySet())
        {
            Dato d=data.get(key);            
            if(d.clave.length()>0)
                mapa.put(d.clave.toUpperCase(), d.valor);
        }             
    }
    
    public String descripcion(String cola)
    {
        // The match is exact and every key is upper case, so callers must pass an upper-case name.
        // An unknown queue gives "" rather than null.
        if(mapa.containsKey(cola))
            return mapa.get(cola);
        return "";
    }
        
    /**
     * Each line of nombresAlternativos.txt is "queue=name". Names are numbered per queue in file
     * order, so A=x, A=y, B=z becomes A1, A2, B1; a line without "=" is skipped. A missing file
     * adds nothing.
     */
    void cargarBotonesAlternativos()
    {
        String cola,nombreCola;
        BufferedReader bf=null;
        String linea;
        String []partes;
        HashMap<String,Integer> contador=new HashMap<String, Integer>();
           
        try
        {            
            File origen=new File(path+"/nombresAlternativos.txt");
            if(!origen.exists())
                return;
             bf=new BufferedReader(new FileReader(origen));                           
            
            // An exception stops the reading, and names already added stay in mapa.
            while((linea=bf.readLine())!=null)
            {
                linea=linea.trim();
                partes=Global.split(linea, '=');
                if(partes.length<2)
                    continue;
                cola=partes[0].trim().toUpperCase();
                
                if(!contador.containsKey(cola))
                {
                    contador.put(cola, 1);
                    nombreCola=cola+"1";
                }else
                {
                    int cuenta=contador.get(cola)+1;
                    nombreCola=cola+cuenta;
                    contador.put(cola, cuenta);
                }
                // Numbered names share mapa with the colas.ini keys, so a name such as "A1"
                // replaces any entry with that key.
                mapa.put(nombreCola, partes[1]);    
            }
            
        }catch(Exception ex){
        }finally{
            try{
                if(bf!=null)
                    bf.close();
            }catch(Exception ex){}
        }
    } 
}
