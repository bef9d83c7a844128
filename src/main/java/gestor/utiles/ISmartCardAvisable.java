package gestor.utiles;

/**
 * Ventana que quiere enterarse de que se mete o se saca una tarjeta del lector.
 * Se registra con LectorSmartCard.registrarVentanaAvisable; los avisos llegan en el hilo de Swing.
 */
public interface ISmartCardAvisable {

    /** Se ha metido una tarjeta y se ha leído: NIF y nombre ("APELLIDOS, NOMBRE"). */
    void avisoSmartCardInsertada(String nif, String nombre);

    /** Se ha sacado la tarjeta del lector. */
    void avisoSmartCardExtraida();
}
