/*
 * Stand-in for a real PC/SC smart card reader: the card is the file named by the system property
 * "lector.simulado" and is present while that file exists.
 */
package lectorsimulado;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import javax.smartcardio.Card;
import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;
import javax.smartcardio.CardTerminal;

/** Lector simulado. */
final class TerminalSimulado extends CardTerminal {

    File fichero() {
        return new File(System.getProperty("lector.simulado", ""));
    }

    @Override
    public String getName() {
        return "Lector simulado";
    }

    @Override
    public boolean isCardPresent() {
        return fichero().isFile();
    }

    @Override
    public Card connect(String protocolo) throws CardException {
        if (!isCardPresent()) {
            throw new CardNotPresentException("No hay tarjeta en el lector simulado");
        }
        try {
            return new TarjetaSimulada(this, Files.readAllBytes(fichero().toPath()));
        } catch (java.io.IOException e) {
            throw new CardException("No se puede leer " + fichero(), e);
        }
    }

    @Override
    public boolean waitForCardPresent(long espera) {
        return esperar(this::isCardPresent, espera);
    }

    @Override
    public boolean waitForCardAbsent(long espera) {
        return esperar(() -> !isCardPresent(), espera);
    }

    /** Espera hasta que se cumpla la condición o pase el tiempo (0 = sin límite), mirando cada 100 ms. */
    static boolean esperar(BooleanSupplier condicion, long espera) {
        if (espera < 0) {
            throw new IllegalArgumentException("espera negativa");
        }
        long fin = System.currentTimeMillis() + espera;
        while (!condicion.getAsBoolean()) {
            if (espera != 0 && System.currentTimeMillis() >= fin) {
                return false;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }
}
