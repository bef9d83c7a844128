/*
 * Keeps the program's connection to the server and routes the server's coded messages to the
 * screen and the data tables. abrir builds a fresh MessageSocket and opens it at the configured
 * address, or at one found over UDP. Once open, restablecer attaches the listener and sends the
 * login message. If the link is lost, errorEnSocket closes the socket, empties the candidate table
 * and runs abrir again. Outgoing data goes through enviar, which joins values with "|" and passes
 * the code separately. The static comm points at the most recently built instance.
 */
package gestor;

import gestor.datos.TablaCandidatos;
import gestor.datos.TablaHuecos;
import gestor.utiles.Fecha;
import gestor.utiles.Global;

import java.util.Date;

import javax.swing.SwingUtilities;

import sockets.BuferRecibidoEvent;
import sockets.MensajeRecibidoEvent;
import sockets.MessageSocket;
import sockets.MessageSocketListener;
import sockets.SocketUDP;

public class Comunicaciones {
	
	/**
	 * Codes of messages arriving from the server; mensajeDelServidor matches on them.
	 */
	public final static int CONEXION_ACEPTADA					=401;
	public final static int MSG_NUMERO_CANDIDATOS				=402;
	public final static int MSG_REGISTRO_CANDIDATOS				=403;
	public final static int MSG_REGISTRO_COLAS					=404;
	public final static int MSG_NUEVO_CANDIDATO					=405;
	public final static int MSG_MODIFICACION_CANDIDATO			=406;
	public final static int MSG_CAMBIO_ESTADO_MESA				=407;
	public final static int MSG_CAMBIO_NUMERO_MESAS				=408;
	public final static int MSG_REGISTRO_HUECOS					=409;
	public final static int MSG_CAMBIO_TURNO					=410;
	public final static int MSG_CIERRE_DE_COLA					=415;
	public final static int MSG_HUECO_OCUPADO					=416;
	public final static int MSG_OCUPAR_HUECO					=417;
	public final static int MSG_MODIFICACION_CANDIDATO_NOPRESENTE=418;
	public final static int MSG_HUECOS_POR_COLA					=419;
	public final static int MSG_LISTAR_HUECOS					=423;
	public final static int MSG_PREGUNTAR_HORA					=426;
	public final static int MSG_RANGO_HUECOS                               =427;
	public final static int MSG_CIERRE_URGENTE					=80;
	
	//codigos
	public final static int CONEXION				=401;
	/**
	 * Codes below are mostly passed to enviar; MSG_COMIENZO_ENVIO_COLAS is instead matched on
	 * receipt in mensajeDelServidor.
	 */
	public final static int SOLICITO_HORA			=405;
	public final static int ENVIAR_TABLA_CANDIDATOS	=411;
	public final static int ENVIO_NUEVO_CANDIDATO	=412;
	public final static int ENVIO_MODIFICACION_CANDIDATO=413;
	public final static int ENVIO_NUEVO_CANDIDATO_NOPRESENTE=416;
	public final static int MENSAJE_A_ADMINISTRADOR				=420;
	public final static int ENVIO_HORA							=426;
	public final static int MSG_COMIENZO_ENVIO_COLAS			=114;
	public final static int MENSAJE_A_GESTORES = 121;
	
	/**
	 * Replaced on every abrir and null until the first one, so enviar must not be called before
	 * abrir.
	 */
	MessageSocket sock;
	String ipHost;
	int puertoHost;
	public static Comunicaciones comm;
	/**
	 * Separator that enviar puts between values.
	 */
	String sep = "|";
	/**
	 * Stays null when no server name is configured or SocketUDP construction threw; abrirSock then
	 * treats discovery as an empty answer.
	 */
	SocketUDP udp = null;
	Configuracion conf;
	
	public Comunicaciones() {
		comm = this;
		conf = Configuracion.instanciaUnica();
		// Uses the same test that sets Configuracion.usandoUDP, so UDP mode normally has a socket;
		// a failed construction is swallowed and leaves udp null.
		if( ! conf.nombreServidor.equals("") ) {
			try {
				udp = new SocketUDP(conf.nombreServidor, conf.puertoIpServidor);
			} catch( Exception e) {
			}
		}
	}
	
	/**
	 * principal picks the primary or the secondary address. In UDP mode the server is discovered
	 * with 2000 as argument, and an empty answer, or no UDP socket, returns without calling open, so
	 * the socket stays closed.
	 */
	public void abrirSock(boolean principal) {
		if( ! conf.usandoUDP ) {
			if( principal ) {
				sock.setHost(Configuracion.instanciaUnica().ipServidor);
				sock.setPuerto(Configuracion.instanciaUnica().puertoIpServidor);
			} else {
				sock.setHost(Configuracion.instanciaUnica().ipServidorSec);
				sock.setPuerto(Configuracion.instanciaUnica().puertoIpServidorSec);
			}
		} else {
			String ip = udp == null ? "" : udp.buscarServidorEnLaRed(2000);
			if( ip.equals("") )
				return;				
			sock.setHost(ip);
			sock.setPuerto(Configuracion.instanciaUnica().puertoIpServidor);
		}
		sock.open();
	}
	
	/**
	 * Returns false only when the reconnect dialog reports cancelado; it returns true both after a
	 * successful open and when the dialog closes any other way.
	 */
	public boolean abrir() {
		boolean retorno = true;
		// Closes the previous socket first, so a reconnect does not leave the old connection open
		// beside the new one.
		if( sock != null ) {
			if( sock.abierto() ) {
				sock.close();
			}
		}
		sock = new MessageSocket();
		sock.setProcesaMensajes(true);
		abrirSock(true);
		// The listener and login are set up only on an open socket; otherwise the reconnect dialog
		// is shown and its cancelado flag is read after setVisible returns.
		if( sock.abierto() ) {
			restablecer();
		} else {
			DlgReconectando dlg = new DlgReconectando(Global.mainForm);
			dlg.setVisible(true);
			if( dlg.cancelado )
				retorno = false;
			dlg.dispose();
			dlg = null;
		}
		return retorno;
	}
	
	/**
	 * Registers the listener and logs in. With the default codigoGestor, enviar(CONEXION,
	 * "Tactil", "1") sends the body "Tactil|1".
	 */
	public void restablecer() {
		sock.addMessageSocketListener(new MessageSocketListener() {
			
			@Override
			public void mensajeRecibido(MensajeRecibidoEvent ev) {
				// Copied into final locals so the Runnable can still use them after the event
				// callback has returned.
				final int codigo = ev.getCodigo();
				final String msj = ev.getMensaje();
				Runnable runnable = new Runnable() {
	                public void run() {
	                	mensajeDelServidor(codigo, msj);
	                }
	            };
	    	
	    		try {
	    			// With no Global.panel the message is handled on the socket's thread.
	    			// Otherwise it is queued with invokeLater, so the form updates run on the
	    			// Swing event thread.
	    			if( Global.panel == null) {
	    				mensajeDelServidor(codigo, msj);
	    			} else {
	    				SwingUtilities.invokeLater(runnable);
	    			}
				} catch(Exception exc) {
					exc.printStackTrace();
				}
			}
			
			@Override
			public void errorSocket(MensajeRecibidoEvent ev) {
				errorEnSocket(ev.getMensaje());
			}

			@Override
			public void buferRecibido(BuferRecibidoEvent evt) {
			}
		});
		
		enviar(CONEXION, Configuracion.instanciaUnica().codigoGestor, "1");
	}
	
	/**
	 * A code matching no case is dropped silently.
	 */
	void mensajeDelServidor(int codigo, String mensaje) {
		switch(codigo) {
			case CONEXION_ACEPTADA:
				Global.mainForm.conexionAceptada(mensaje);
			    break;
			case MSG_NUMERO_CANDIDATOS:
				Global.mainForm.iniciarCargaCandidatos();
				break;
			case MSG_REGISTRO_CANDIDATOS:
				Global.mainForm.nuevoRegistroCandidatos (mensaje);
				break;
			case MSG_COMIENZO_ENVIO_COLAS:
				Global.mainForm.iniciarEnvioDeColas();
				break;
			case MSG_REGISTRO_COLAS:
				Global.mainForm.nuevoRegistroColas (mensaje);
				break;
			case MSG_NUEVO_CANDIDATO:
				Global.mainForm.nuevoCandidato (mensaje);
				break;
			case MSG_MODIFICACION_CANDIDATO:
				Global.mainForm.cambiaEstadoCandidato (mensaje);
				break;
			case MSG_CIERRE_DE_COLA:
				Global.mainForm.cambiarEstadoCola(mensaje);
				break;
			case MSG_REGISTRO_HUECOS:
				Global.mainForm.nuevoRegistroHuecos (mensaje);
				break;
			case MSG_OCUPAR_HUECO:
				Global.mainForm.huecos.eliminar(mensaje);
				break;
			case MSG_CAMBIO_TURNO:
				Global.mainForm.setTurno (mensaje);
				break;
			case MSG_HUECO_OCUPADO:
				Global.panel.huecoOcupado(mensaje);
				break;
			case MSG_MODIFICACION_CANDIDATO_NOPRESENTE:
				Global.mainForm.nuevoCandidatoNoPresente (mensaje);
				break;
			case MSG_CIERRE_URGENTE:
				Main.reiniciarConScript();
				break;
			case MSG_HUECOS_POR_COLA:				
				Global.mainForm.incorporarHuecos(mensaje);
				break;
			case MSG_LISTAR_HUECOS:
				TablaHuecos.getTablaHuecos().listarHuecos();
				break;
			case MSG_PREGUNTAR_HORA:
				Global.mainForm.enviarHora();
				break;
			case MSG_RANGO_HUECOS:
				TablaHuecos.getTablaHuecos().cargarRangoHuecos(mensaje);
				break;
		}
	}
	
	/**
	 * Only messages starting with "Connection" start a reconnect; any other socket error is
	 * ignored.
	 */
	void errorEnSocket(String mensaje) {
		if( mensaje.startsWith("Connection") ) {
			//se ha perdido la conexion con el servidor
			try {
				sock.close();
				Runnable rn = new Runnable() {
					@Override
					public void run() { 
						TablaCandidatos.getTablaCandidatos().vaciar();
						// abrir returns false when the user cancels the reconnect dialog, and the
						// PIN request follows.
						if( !abrir() ) {
							Global.panel.pedirPin(true);
						}
					}
				};
				// invokeAndWait throws if it is called from the event dispatch thread, so in that
				// case the work runs directly.
				if( SwingUtilities.isEventDispatchThread() ) {
					rn.run();
				} else {
					SwingUtilities.invokeAndWait(rn);
				}
			} catch( InterruptedException ie ) {
			} catch( Exception exc ) {
				System.out.println(Fecha.formatoHoraHMS(new Date())+ " - Error procesando mensaje: "+mensaje);
				exc.printStackTrace();
			}
		}
	}
	
	/**
	 * Each value's toString is joined with sep and no trailing separator: enviar(413, "A", 7)
	 * sends "A|7". With no values the body is empty, and a null value throws NullPointerException.
	 */
	public void enviar(int codigo, Object ... vars) {
		StringBuilder sb = new StringBuilder();
		for( int i=0 ; i<vars.length ; i++ ) {
			sb.append( vars[i].toString() );
			if( i+1 < vars.length ) {
				sb.append(sep);
			}
		}
		sock.enviar ( 
				sb.toString(),
				codigo); 
	}
	
	/**
	 * Sends the bare code as text ending in a newline, for example 426 becomes "426\n".
	 */
	public void enviar( int codigo ) {
		sock.enviar ( 
				codigo + "\n"); 
	}
}
