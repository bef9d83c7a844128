/*
 * Polls the printer through a native call, keeps only the masked bits and, for any nonzero code,
 * builds a "#"-separated alert naming this kiosk. The alert goes to the administrator and to the
 * managers through Comunicaciones. The low-paper alert is throttled by the static counter
 * detectadoPocoPapel, which is shared by all calls. The return value tells whether printing can go
 * on.
 */
package gestor.utiles;

import gestor.Comunicaciones;
import gestor.Configuracion;

public class PrinterStatus
{
    /**
     * Starts at -1 so the first low-paper check raises it to 0 and reports. It then counts 1 to 15
     * silently and wraps to 0 on the sixteenth, so checks 1, 17, 33 and so on send the alert.
     */
    static int detectadoPocoPapel=-1;
    public native static int getPrinterStatus();    
    
    public static boolean comprobarImpresoraPreparada()
    {
        StringBuilder sb=new StringBuilder();
        int r=0;
        try
        {
            // If the native call throws, r stays 0 and the printer is taken as ready.
            r=getPrinterStatus();
        }catch(Exception ex) {}
        // Bits outside this mask are dropped before the status is examined; -1 (access error) is
        // kept as it is.
        if(r!=-1)
            r&=0x3e7;

        if(r!=0)
        {
            String nombre=Configuracion.instanciaUnica().codigoGestor;
            // "#" marks line breaks; only the debug dialog turns them into "\n", and the sent
            // messages keep "#".
            sb.append("**** ATENCIÓN -- IMPRESORA DE TIQUE ****").append("#");
            sb.append("  Autoservicio  ").append(nombre).append("#");
            
            if(Configuracion.instanciaUnica().modoDebug)
                sb.append(r).append(": ");
                        
            switch(r)
            {
                case -1: //error de acceso
                    sb.append("ERROR DE ACCESO A LA IMPRESORA");
                    break;
                case 1: //sin papel
                    sb.append("IMPRESORA SIN PAPEL");
                    break;
                case 4: //poco papel
                    sb.append("QUEDA POCO PAPEL");
                    detectadoPocoPapel++;
                    if(detectadoPocoPapel>15) //el aviso se envía una de cada 16 comprobaciones
                        detectadoPocoPapel=0;
                    break;                    
                case 32: //atasco salida
                    sb.append("ATASCO EN LA SALIDA (¿Tique no retirado?)");
                    break;
                default:
                    sb.append("Cod.Err:").append(r);
            }            
            // Every nonzero code except 4 is reported on each call; code 4 is reported only when
            // the counter has just wrapped to 0.
            if(r!=4 || detectadoPocoPapel==0)
            {
                if(Configuracion.instanciaUnica().modoDebug)
                    Global.mainForm.MsgBox(sb.toString().replaceAll("#", "\n"));
                Comunicaciones.comm.enviar(Comunicaciones.MENSAJE_A_ADMINISTRADOR, "autoServicio", nombre, sb.toString());
                Comunicaciones.comm.enviar(Comunicaciones.MENSAJE_A_GESTORES, "autoServicio", nombre, sb.toString());
            }                
        }
        // Low paper still counts as ready; -1, 1, 32 and any other nonzero code mean not ready.
        return (r==0 || r==4);
    }
}
