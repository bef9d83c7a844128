/*
 * Stand-in for a card in a real PC/SC reader: it answers SELECT (always 9000) and READ BINARY
 * from the bytes of the certificate file, as a plain ISO 7816-4 card would.
 */
package lectorsimulado;

import java.nio.ByteBuffer;
import java.util.Arrays;

import javax.smartcardio.ATR;
import javax.smartcardio.Card;
import javax.smartcardio.CardChannel;
import javax.smartcardio.CardException;
import javax.smartcardio.CommandAPDU;
import javax.smartcardio.ResponseAPDU;

/** Tarjeta simulada: un único fichero con los bytes del certificado. */
final class TarjetaSimulada extends Card {

    private final TerminalSimulado lector;
    private final byte[] contenido;
    private final Canal canal = new Canal();

    TarjetaSimulada(TerminalSimulado lector, byte[] contenido) {
        this.lector = lector;
        this.contenido = contenido;
    }

    @Override
    public ATR getATR() {
        return new ATR(new byte[] {0x3B, 0x00});
    }

    @Override
    public String getProtocol() {
        return "T=1";
    }

    @Override
    public CardChannel getBasicChannel() {
        return canal;
    }

    @Override
    public CardChannel openLogicalChannel() throws CardException {
        throw new CardException("El lector simulado no tiene canales lógicos");
    }

    /**
     * Takes no lock, unlike the JDK's PC/SC card, where beginExclusive gives exclusive access to
     * the card.
     */
    @Override
    public void beginExclusive() {
    }

    @Override
    public void endExclusive() {
    }

    @Override
    public byte[] transmitControlCommand(int codigo, byte[] orden) throws CardException {
        throw new CardException("El lector simulado no admite órdenes de control");
    }

    /**
     * Does nothing, so the card and its channel keep answering afterwards. On the JDK's card,
     * later calls that reach the card throw IllegalStateException.
     */
    @Override
    public void disconnect(boolean reiniciar) {
    }

    /** Respuesta a una orden: SELECT 9000, READ BINARY del contenido, otra cosa 6D00. */
    ResponseAPDU responder(CommandAPDU orden) throws CardException {
        if (!lector.isCardPresent()) {
            throw new CardException("Se ha sacado la tarjeta");
        }
        switch (orden.getINS()) {
            case 0xA4:
                return respuesta(new byte[0], 0x9000);
            case 0xB0:
                int desp = ((orden.getP1() & 0x7F) << 8) | orden.getP2();
                if (desp >= contenido.length) {
                    return respuesta(new byte[0], 0x6B00);
                }
                int pedidos = orden.getNe() == 0 ? 256 : orden.getNe();
                int fin = Math.min(contenido.length, desp + pedidos);
                return respuesta(Arrays.copyOfRange(contenido, desp, fin), fin - desp < pedidos ? 0x6282 : 0x9000);
            default:
                return respuesta(new byte[0], 0x6D00);
        }
    }

    private static ResponseAPDU respuesta(byte[] datos, int sw) {
        byte[] r = Arrays.copyOf(datos, datos.length + 2);
        r[datos.length] = (byte) (sw >> 8);
        r[datos.length + 1] = (byte) sw;
        return new ResponseAPDU(r);
    }

    /** El canal básico de la tarjeta. */
    final class Canal extends CardChannel {

        @Override
        public Card getCard() {
            return TarjetaSimulada.this;
        }

        @Override
        public int getChannelNumber() {
            return 0;
        }

        @Override
        public ResponseAPDU transmit(CommandAPDU orden) throws CardException {
            return responder(orden);
        }

        @Override
        public int transmit(ByteBuffer orden, ByteBuffer respuesta) throws CardException {
            byte[] bytes = new byte[orden.remaining()];
            orden.get(bytes);
            byte[] r = responder(new CommandAPDU(bytes)).getBytes();
            respuesta.put(r);
            return r.length;
        }

        @Override
        public void close() {
            throw new IllegalStateException("El canal básico no se puede cerrar");
        }
    }
}
