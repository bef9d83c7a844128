package gestor.datos;

import gestor.Configuracion;
import gestor.Main;
import gestor.utiles.Fecha;
import gestor.utiles.Global;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;

public class TablaHuecos 
{
   /**
    * Shared list. Loops over it hold its lock, because the synchronized wrapper only guards single
    * calls, not iteration.
    */
   protected final List<RegistroHuecos> datos;
   protected int posActual; //posición actual dentro de la tabla
   
   private static TablaHuecos instancia = null;
   public  boolean            cargada   = false;
   
   Configuracion conf;
   HashMap<String,String> rangos; //Para convertir cola2 a cola1
   
   
   protected TablaHuecos() 
   {
      datos   = Collections.synchronizedList(new ArrayList<RegistroHuecos>());
      conf    = Configuracion.instanciaUnica();
      rangos  = new HashMap<String,String>();
   }
   
   
   /**
    * Created on first call and shared by all callers after that.
    */
   public static TablaHuecos getTablaHuecos() {
      if (instancia==null) instancia = new TablaHuecos(); 
      return instancia;
   }
   
   
   
   
   //**************************************************************
   //                          rangos de huecos
   //**************************************************************
   
   public void cargarRangoHuecos(String listaRangos)
   {
      // Old mappings are dropped before loading. For example, "A=B|C=D" maps A to B and C to D.
      // Entries that do not split into exactly two fields are ignored.
      rangos.clear(); 
      String [] lineas = Global.split(listaRangos,'|');
      for (String linea : lineas) {
         String [] campos = Global.split(linea,'=');
         if (campos.length==2) rangos.put(campos[0],campos[1]);
      }
   }
   
   
   public String buscarRangoHuecos(String cola)
   {
      // A queue without a mapping stands for itself.
      if (rangos.containsKey(cola)) return rangos.get(cola);
      return cola;
   }
   
   
   //**************************************************************
   //                            varios
   //**************************************************************
      
   
   public void vaciar(){
      datos.clear();
      // The table counts as not loaded again, so finCarga must run after a reload.
      cargada = false;
   }
   
   
   /**
    * ordena la tabla
    */
   public void ordenar()
   {
      // Uses the natural order of RegistroHuecos; buscarDisponibles and eliminar rely on the table
      // being ordered.
      Collections.sort(datos); 
   }
   
   
   /**
    * Devuelve el numero de registros en la tabla
    * @return 
    */
   public int recordsCount()
   {
      return datos.size();
   }
   
   
   /**
    * Crea un nuevo hueco y lo añade a la tabla
    */
   public void  nuevoHueco(Timestamp hora, String cola, String turno)
   {
      RegistroHuecos r = new RegistroHuecos();
         r.horaCita = hora;
         r.turno = turno;
         r.cola = cola;
         datos.add(r);
   }
   
   
   
   
   /**
    * Elimina N huecos de una hora especifica para una cola
    * @param msg tiene formato: COLA|HORA|NUMERO
    */
   public void eliminar(String msg)
   {
      String[] params = Global.split(msg,'|');
      try {
         // All fields are parsed before the lock is taken. A short or malformed message throws, is
         // swallowed, and removes nothing.
         String    cola = params[0];
         String    colaR = buscarRangoHuecos(cola);
         Timestamp hora = Timestamp.valueOf (params[1]);
         int       cuantos = Integer.parseInt(params[2]);
         synchronized (datos)
         {
            ListIterator <RegistroHuecos> it = datos.listIterator();
            while (it.hasNext()) {
               RegistroHuecos rb = it.next();
               if (rb.cola.equals(colaR) && rb.horaCita.equals(hora)) {
                  it.remove();
                  // The count drops only on a removal. A count of zero or less never reaches 0
                  // here, so every match is removed.
                  if (--cuantos==0) break;
               }
            }
         }
      }
      catch (Exception exc) {;}
   }
   
   
   
   /**
    * Elimina todos los huecos de una hora especifica para una cola
    * @param cola
    * @param hora 
    */
   public void eliminarTodos(String cola, Timestamp hora)
   {
      synchronized (datos)
      {
         String colaR = buscarRangoHuecos(cola);
         ListIterator <RegistroHuecos> it = datos.listIterator();
         while (it.hasNext()) {
            RegistroHuecos rb = it.next();
            // Matches on queue and hour only; turno is not checked.
            if (rb.cola.equals(colaR) && rb.horaCita.equals(hora)) {
               it.remove();
            }
         }
      }
   }
   
   
   
   /**
    * Busca huecos libres para una cola a partir de una hora.
    * 
    * @param cola
    * @param hora
    * @param minutosMargen margen para buscar huecos.
    * @return  RegistroHuecos[]  RegistroHuecos o null si no hay huecos
    */
   public RegistroHuecos[] buscarDisponibles(String cola, Timestamp hora, int minutosMargen)
   {
      int n = datos.size();
      // An empty table gives null, not an empty array.
      if (n==0) return null;
      
      String colaR = buscarRangoHuecos(cola);
      HashMap<RegistroHuecos, RegistroHuecos> encontrados = new HashMap<RegistroHuecos, RegistroHuecos>();
      Timestamp horaTope = null;
      String turno = Global.mainForm.getTurno();
      
      synchronized (datos) 
      {
         for (int i=0; i<datos.size(); i++) {
             RegistroHuecos rb = datos.get(i);
             if ( rb.cola.equals(colaR)  &&           // coincide cola
                  rb.turno.equals(turno) &&           // coincide turno
                  rb.horaCita.compareTo(hora)>=0 )    // el hueco es igual, o posterior
             {
                // The window opens at the first matching record in list order. In a sorted table
                // that is the earliest hueco at or after hora. Example: first match 10:00 with
                // minutosMargen 15 gives a tope of 10:15, inclusive.
                if (horaTope==null) horaTope = new Timestamp (rb.horaCita.getTime() + (minutosMargen*60000L));
                if (rb.horaCita.compareTo(horaTope) <= 0) {
                   encontrados.put(rb, rb);
                }
             }
         }
      }
      if (encontrados.size() > 0) {
         RegistroHuecos[] regs = new RegistroHuecos [encontrados.size()];
         regs = encontrados.values().toArray(regs);
         // Sorted again because HashMap values come back in no set order.
         Arrays.sort (regs);
         return regs;
      }
      else return null;
   }
   
      
   
   /**
    * Busca si un hueco sigue disponible
    * @param cola
    * @param hora
    * @return 
    */
   public boolean sigueDisponible(String cola, Timestamp hora)
   {
      synchronized (datos)
      {
         String colaR = buscarRangoHuecos(cola);
         for (RegistroHuecos rb : datos) {
             // Only queue and hour are compared; any turno counts.
             if (rb.cola.equals(colaR) && rb.horaCita.equals(hora)) return true;
         }
         return false;
      }
   }
   
   
   //********************************************************************************************
   //********************************************************************************************
   //********************************************************************************************
   
   
   /**
    * Toma un string con bloques de 6 cifras (4 cifras de minutos desde el inicio del dia
    * y 2 cifras de numero de huecos) y añade los registros
    * @param cola
    * @param turno Turno donde esta el hueco
    * @param mapa
    */
   public void incorporarCitas(String cola, String turno, String mapa)
   {
      // Midnight today in the default time zone. Every offset in mapa is counted from it.
      Calendar cal = new GregorianCalendar();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
      long inicioDia = cal.getTimeInMillis();
      
      synchronized (datos) 
      {
         // Example: the block "054003" is minute 540, that is 09:00, with 3 huecos.
         for (int i=0; i<mapa.length(); i+=6) 
         {
            String  sm="";
            String  sn="";
            try { 
               // A bad or short block is logged and skipped; the other blocks are still added.
               sm = mapa.substring(i,i+4);
               long delta = Long.parseLong(sm) * (60*1000);
               Timestamp hora = new Timestamp(inicioDia + delta);
               
               sn = mapa.substring(i+4,i+6);
               int n = Integer.parseInt(sn);
               
               // nuevoHueco adds to the list under the lock already held here.
               for (int j=0; j<n; j++)   nuevoHueco(hora,cola,turno);
               
            } catch (Exception ex) {
               Main.log.log(Level.SEVERE,"Error al incorporar Hueco: {0} {1}\n{2}", new Object[]{sm, sn,ex.getMessage()});
               ex.printStackTrace();
            }
         }
         // Sorted once, after all blocks are added, so searches see the new huecos in order.
         ordenar(); 
      }
   }
   
   
   
   /**
    * Crea un nuevo registro de hueco a partir de un string y lo añade a la tabla
    * @param reg
    * @return el registro creado, o null si hay error
    */
   public RegistroHuecos nuevoRegistro(String reg)
   {
      synchronized (datos) 
      {
         try {
            RegistroHuecos r = new RegistroHuecos();
            // If parsing throws, the record is never added and null is returned.
            r.leerRegistroCompleto(reg);
            datos.add(r);
            return r;
         } catch (Exception exc) { exc.printStackTrace(); }
         return null;
      }
   }
   
   
   LogGenerico logHuecos = null;
   
   
   public void listarHuecos()
   {
      try {
         // The log object is created once and reused. Each listing opens and closes it.
         if (logHuecos==null) {
            logHuecos = new LogGenerico ("ListadoHuecos.log","");
            logHuecos.aligerar(12,6);
         }
         logHuecos.abrir();
         logHuecos.escribirRapido("Huecos a "+Fecha.ahora().toString());
         logHuecos.escribirRapido("--------------------------------------------");
         synchronized (datos) 
         {
            for (RegistroHuecos rb : datos) {
                logHuecos.escribirRapido(rb.toString());
            }
         }
         logHuecos.cerrar();
      }
      catch (Exception exc) {
         exc.printStackTrace();
      }
   }
   
   
   
   
   
   /**
    * Marca la tabla como cargada completamente.
    */
   public void finCarga()
   {
      cargada = true;
      // Records added one by one with nuevoRegistro are put in order here.
      ordenar();
   }
   
}
