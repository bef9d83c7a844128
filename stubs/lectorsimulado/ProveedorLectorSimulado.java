/*
 * Stand-in for a real PC/SC smart card reader (the DNIe reader of the kiosk), which this machine
 * lacks. Own code: a javax.smartcardio provider with one simulated reader whose card is a
 * certificate file named by the system property "lector.simulado". The card is in the reader
 * while that file exists; create the file to put the card in, delete it to take it out.
 */
package lectorsimulado;

import java.security.Provider;
import java.util.Collections;
import java.util.List;

import javax.smartcardio.CardTerminal;
import javax.smartcardio.CardTerminals;
import javax.smartcardio.TerminalFactorySpi;

/**
 * Proveedor de TerminalFactory de tipo "Simulado":
 * TerminalFactory.getInstance("Simulado", null, new ProveedorLectorSimulado()).
 */
public final class ProveedorLectorSimulado extends Provider {

    public ProveedorLectorSimulado() {
        super("LectorSimulado", "1.0", "Lector de tarjetas simulado (fichero de certificado)");
        put("TerminalFactory.Simulado", Fabrica.class.getName());
    }

    /** Fábrica con un único lector simulado. */
    public static final class Fabrica extends TerminalFactorySpi {
        private final Terminales terminales = new Terminales();

        public Fabrica() {
        }

        public Fabrica(Object parametros) {
        }

        @Override
        protected CardTerminals engineTerminals() {
            return terminales;
        }
    }

    /** La lista de lectores: siempre el mismo lector simulado. */
    static final class Terminales extends CardTerminals {
        private final TerminalSimulado lector = new TerminalSimulado();
        /** Estado de la tarjeta en la última llamada a waitForChange. */
        private boolean estadoAnterior = lector.isCardPresent();

        @Override
        public List<CardTerminal> list(State estado) {
            boolean hay = lector.isCardPresent();
            boolean vale;
            switch (estado) {
                case CARD_PRESENT: vale = hay; break;
                case CARD_ABSENT: vale = !hay; break;
                case CARD_INSERTION: vale = hay && !estadoAnterior; break;
                case CARD_REMOVAL: vale = !hay && estadoAnterior; break;
                default: vale = true;
            }
            return vale ? Collections.<CardTerminal>singletonList(lector) : Collections.<CardTerminal>emptyList();
        }

        @Override
        public boolean waitForChange(long espera) {
            if (espera < 0) {
                throw new IllegalArgumentException("espera negativa");
            }
            boolean inicial = estadoAnterior;
            boolean cambio = TerminalSimulado.esperar(() -> lector.isCardPresent() != inicial, espera);
            estadoAnterior = lector.isCardPresent();
            return cambio;
        }
    }
}
