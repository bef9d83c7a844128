/*
 * Shows the time in a label from a one-second Swing timer and fires one-shot alarms. The separator
 * alternates between ":" and "." on each tick, so it blinks. Each alarm added by añadirAviso calls
 * its IRelojAvisable on the first tick past its time and is then removed. Nothing happens until
 * start() is called.
 */
package gestor.utiles;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.Timer;

public final class RelojDigital  {
    
    JLabel lb;
    Timer timer;
    boolean par=false;
    SimpleDateFormat timeFormatHM_Par = new SimpleDateFormat("HH:mm");
    SimpleDateFormat timeFormatHM_Impar = new SimpleDateFormat("HH.mm");
    ArrayList<aviso> avisos=new ArrayList<aviso>();
                               
    public RelojDigital(JLabel label)
    {
        lb=label;        
        // The Swing timer fires on the event dispatch thread, so tickReloj updates the label
        // there.
        timer=new Timer(1000,(e)->tickReloj());                    
    }
    
    public void añadirAviso(Date hora,IRelojAvisable avisable)
    {
        aviso av=new aviso();
        av.hora=hora;
        av.destino=avisable;
        avisos.add(av);
    }
    
    public void tickReloj()
    {                                          
        Date t=new Date();
        if(par)
            lb.setText(timeFormatHM_Par.format(t));
        else
            lb.setText(timeFormatHM_Impar.format(t));
        par=!par;
                
        //ver avisos
        ArrayList<aviso> borrar=new ArrayList<aviso>();
        for(aviso av:avisos)
        {
            // The test is strictly after, so an alarm fires on the first tick later than hora.
            // That can be up to about a second late, and a time already past fires on the next
            // tick.
            if(t.after(av.hora))
            {
                av.destino.avisar();
                // Removal waits for a second loop because removing from avisos inside this
                // for-each would throw ConcurrentModificationException.
                borrar.add(av);
            }
        }
        for(aviso av:borrar)
            avisos.remove(av);
    }
  
    public void start()
    {
        timer.start();
    }
     
    class aviso
    {
        public Date hora;
        public IRelojAvisable destino;
    }
    
    public static interface IRelojAvisable
    {
        void avisar();
    }    
}
