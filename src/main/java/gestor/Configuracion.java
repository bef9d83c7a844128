/*
 * Holds the program's single configuration object, read from an ini file through
 * ConfiguracionBase. cargar reads each key with a default through valor. It also caps or shortens
 * some values and derives others: UDP mode from the server name, secondary address and port
 * falling back to the primary ones, ticket cut bytes, the menu file and queue names. Languages are
 * loaded during cargar, before cargarServicios builds menu paths from
 * Global.gestorIdiomas.rutaIdiomaPrincipal. guardar writes back only the printer name.
 */
package gestor;

import gestor.utiles.ConfiguracionBase;
import gestor.utiles.Global;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Configuracion extends ConfiguracionBase {
	
	/**
	 * File name handed to ConfiguracionBase.cargar.
	 */
	private final String nombreFichero = "ConfiguracionAutoservicio.ini";
	
	/**
	 * Created on the first instanciaUnica call and returned on every later one.
	 */
	private static Configuracion _yo = null;
	
	public String centro;
	public String codigoCentro;
	public String codigoGestor;
	public String ipServidor;
	public int puertoIpServidor; 
	public String ipServidorSec;
	public int puertoIpServidorSec; 
	public String nombreServidor;
	/**
	 * Private, so instances come only from instanciaUnica.
	 */
	private Configuracion() {
	}
	
	public static Configuracion instanciaUnica() {
		if( _yo == null ) {
			_yo = new Configuracion();
		}
		return _yo;
	}
	
	/**
	 * Set by cargar when nombreServidor is not empty; Comunicaciones.abrirSock reads it to pick
	 * UDP discovery.
	 */
	public boolean usandoUDP = false;
	public long margenRetraso;
	public long margenPenalizacion;
	public int maxBotones;
	public boolean cursorVisible;
	public int altoBoton;
	/**
	 * Stays -1 when the key is absent.
	 */
	public int sizeFont = -1;
	public String codigoCerrado;
	public InfoServicios infoServicios = new InfoServicios();
	public String impresora;
	public String textoSalaEspera;
	/**
	 * Null when codigosCorte is empty; otherwise one byte per comma-separated number.
	 */
	public byte[] codigosCorteTicket;
	
	public float margenTicketSuperior;
	public float margenTicketInferior;
	public float margenTicketIzquierdo;
	public float margenTicketDerecho;
	public float anchoTicket;
	public float altoTicket;
	public String textoAgenciaTributaria = "Agencia Tributaria";
	public String textoCortoAgenciaTributaria = "AEAT";
	public Color colorPanel = new Color(240,240,240);
	public Color rotuloClaro = new Color(200, 200, 220 );
	public Color rotuloOscuro = new Color( 170, 170, 190 );
	public Color colorReloj = new Color( 0,0,0 );
	public int segundosCierreVentanas = 15;
	public int segundosTicketVisual = 0;
	public boolean bloquearTeclado = true;
	/**
	 * Ten minutes in milliseconds, replaced when MinutosSalvaPantalla is present.
	 */
	public int tiempoSalvaPantalla = 10*60*1000;
	public float factorSalvaPantalla = 0.12f;
	public String horaApagadoMaquina = "";
	public boolean comprobarImpresora = false;
	public boolean esImpresoraCUSTOM = false;
	public boolean esImpresoraEpson = false;
	public boolean testComprobarImpresora = false;
	public int segundosAyuda = 30;
	public ArrayList<String> serviciosVisibles;
	public ArrayList<String> excluirGestionHuecos;
	public HashMap<String,String> nombresColas;
	public boolean usandoSubmenus = false;
	public int minutosMargenCita = 60;
	public int minutosTicketInmediato = 20;
	public File ficheroSubmenu;
	public ArrayList<String> colasAyudaObligatoria = new ArrayList<String>();
	public boolean ignorarTurnos = false;
	public boolean mostrarBotonCitaPrevia = true;
	public boolean enVentana = false;
	public boolean imprimirHoraCita = true;
	public boolean imprimirHoraTicket = false;
	public String textoHoraCita = "Hora cita: ";
	public String textoHoraTicket = "Hora emisi\u00f3n tique: ";
	public static String ficheroEjecucion = "javaw -jar autoservicio.jar";
	public int incrBotonMenu = 0;	
	public boolean doblePantalla = false;
	public boolean modoDebug = false;
	public int ttbGrande = 25;
	public int ttbChico = 13;
	public String colorGrande = "#000066";
	public String colorChico = "gray";
	public String SalasValidas = "";
	public String iconoBoton = "";
	public String iconoImpresion = "";
	public boolean imprimirLogo = false;
	public boolean usarApellidos = false;
	public boolean usarBotonDNI = false;
	public boolean permitirNoIden = true;

	
	/**
	 * Always returns true; a malformed cut code makes preparaCorte throw out of this method
	 * instead.
	 */
	public boolean cargar() {
		// Must run first, because every valor call below reads from the data this loads.
		super.cargar( nombreFichero );
		
		ipServidor	= 		valor("IpServidor", "0.0.0.0");
		puertoIpServidor = 	valor("IpPort", 5000);
		nombreServidor = 	valor("nombreServidor", "");
		if( ! nombreServidor.equals("") ) {
			usandoUDP = true;
		}
		ipServidorSec	= 		valor("IpServidorSec", "");
		// An empty secondary address falls back to the primary one. Likewise, with IpPort 5000 and
		// no IpPortSec, both ports become 5000.
		if( ipServidorSec.equals("") )
			ipServidorSec = ipServidor;
		
		puertoIpServidorSec = 	valor("IpPortSec", 0);
		if( puertoIpServidorSec == 0 )
			puertoIpServidorSec = puertoIpServidor;
		
		centro	= 			valor("centro", "AGENCIA TRIBUTARIA");
		codigoCentro =		valor("codigoCentro", "");
		codigoGestor = 		valor("codigoGestor", "Tactil");
		// Cut to 9 characters, so "TactilKiosko1" becomes "TactilKio".
		if( codigoGestor.length() > 9)
			codigoGestor = codigoGestor.substring(0,9);
		maxBotones	= 		valor("maxBotones", 12);
		// Capped at 18, the largest count DistribuidorBotones has a layout for.
		if( maxBotones > 18 ) { maxBotones = 18; }
		
		impresora = 		valor("impresora", "");
		String codigoCorte= valor("codigosCorte","");
		preparaCorte(codigoCorte);
		margenTicketSuperior= valor("MargenTicketsuperior", 5f);
		margenTicketInferior= valor("MargenTicketInferior", 0f);
		margenTicketIzquierdo=valor("MargenTicketIzquierdo", 5f);
		margenTicketDerecho = valor("MargenTicketDerecho", 5f);
		anchoTicket			= valor("AnchoTicket", 65f);
		altoTicket			= valor("AltoTicket", 50f);		
		imprimirHoraCita	= valor("ImprimirHoraCita", imprimirHoraCita);
		imprimirHoraTicket	= valor("ImprimirHoraTicket", imprimirHoraTicket);
		textoHoraCita	= valor("TextoHoraCita", textoHoraCita );
		textoHoraTicket = valor("TextoHoraTique", textoHoraTicket);
		
		cursorVisible= valor("cursorVisible", false);
		altoBoton	= valor("AltoBoton", 90);
		// The key read is "TamañoFuente".
		sizeFont	= valor("Tamaño" + "Fuente", -1);

		codigoCerrado= valor("CodigoCerrado","1234");
		
		colorPanel = valorColor("ColorPanel",colorPanel);
		rotuloOscuro = valorColor("ColorRotuloExterior", rotuloOscuro);
		rotuloClaro = valorColor("ColorRotuloInterior", rotuloClaro);
		colorReloj = valorColor("colorReloj", colorReloj);
		
		//cargar idiomas
		String strIdiomas = valor("idiomas", "");
		// Runs before cargarServicios, which builds its menu file paths from
		// Global.gestorIdiomas.rutaIdiomaPrincipal.
		Global.gestorIdiomas.cargarIdiomas( strIdiomas );
		
		segundosCierreVentanas = valor("SegundosCierreVentanas", segundosCierreVentanas );
		segundosTicketVisual = valor("SegundosVentanaTicket", segundosTicketVisual );
		
		String listaServicios = valor("serviciosVisibles", "");
		// The visible-service list is trimmed and upper-cased, but the list of queues without slot
		// handling is not.
		listaServicios = listaServicios.trim().toUpperCase();
		String sinGestionDeHuecos = valor("ColasQueNoOfrecenHuecos", "");
		cargarServicios( listaServicios, sinGestionDeHuecos );
				
		double minutosSalvaPantalla = valor("MinutosSalvaPantalla", -1.0);
		// -1 marks the key as absent. A value of 2.5 gives 150000 ms, and 0 is accepted and gives
		// 0 ms.
		if( minutosSalvaPantalla > -1 )
			tiempoSalvaPantalla = (int)(minutosSalvaPantalla * 60 * 1000);
		
		factorSalvaPantalla = valor("factorSalvaPantalla", factorSalvaPantalla);
		
		bloquearTeclado = valor( "BloquearTeclado", bloquearTeclado );
		
		horaApagadoMaquina = valor("HoraApagadoMaquina", "");
		
		comprobarImpresora = valor( "ComprobarImpresora", comprobarImpresora );
		esImpresoraCUSTOM = valor( "EsImpresoraCUSTOM", esImpresoraCUSTOM );
		esImpresoraEpson = valor( "EsImpresoraEpson", esImpresoraEpson );
		
		segundosAyuda	= valor("SegundosAyuda", segundosAyuda );
		
		minutosMargenCita = valor( "MinutosOfrecerCitas", minutosMargenCita);
		minutosTicketInmediato = valor( "minutosTicketInmediato", minutosTicketInmediato );
		
		String ayudaObligatoria = valor("AyudaObligatoria", "");
		if( ayudaObligatoria.length() > 0 ) {
			// Entries are upper-cased and split on commas but, unlike the service lists, not
			// trimmed.
			String[] ps = Global.split(ayudaObligatoria.toUpperCase(), ',');
			for( int i=0 ; i<ps.length ; i++ )
				colasAyudaObligatoria.add(ps[i]);
		}
		ignorarTurnos = valor("IgnorarTurnos", ignorarTurnos);
		mostrarBotonCitaPrevia = valor("MostrarBotonCitaPrevia", mostrarBotonCitaPrevia);
		enVentana = valor("EnVentana", enVentana);
		ficheroEjecucion = valor("FicheroEjecucion", ficheroEjecucion);
		incrBotonMenu = valor("IncrementoBotonMenu", incrBotonMenu);
		doblePantalla = valor("DoblePantalla", doblePantalla);
		modoDebug = valor("debug", false);
		// "Vacio" is stored when the key is absent.
		SalasValidas = valor("salasValidas", "Vacio");
		iconoBoton = valor("iconoBoton", "");
		iconoImpresion = valor("iconoImpresion", "");
		// The default here is a fixed literal, not the field's current value.
		textoAgenciaTributaria = valor("TextoAgenciaTributaria", "Agencia Tributaria");
		String curDir = System.getProperty("user.dir");
		// Icon names are resolved against the working directory; existeFichero gives "" for short
		// names or missing files.
		iconoBoton = existeFichero( iconoBoton, curDir );
		iconoImpresion = existeFichero( iconoImpresion, curDir );
		imprimirLogo = valor("imprimirLogo", false);
		usarApellidos = valor("usarApellidos", false);				
		usarBotonDNI = valor("MostrarBotonDNI", false);
		ttbGrande = valor("TamañoTextoBoton", ttbGrande);
		ttbChico = valor("TamañoDetalleBoton", ttbChico);
		colorGrande = valor("ColorTextoBoton", colorGrande);
		colorChico = valor("ColorDetalleBoton", colorChico);
		return true;
	}
	
	/**
	 * Names of 4 characters or fewer give "", as does a missing file. Otherwise the name is joined
	 * to the working directory with a slash.
	 */
	public String existeFichero( String fichero, String  curdir ) {
		if( fichero.length() <= 4  )
			return "";
		fichero = curdir + "/" + fichero;
		if( ! new File(fichero).exists() )
			return "";
		return fichero;
	}
	
	/**
	 * Menu files are checked in a fixed order: menu.ini, then submenus.xml, then submenus.ini.
	 * Only the first one found is used.
	 */
	void cargarServicios(String listaServicios, String sinGestionDeHuecos) {
		File infoMenusXml = new File(Global.gestorIdiomas.rutaIdiomaPrincipal + "submenus.xml");
		File infoMenusIni = new File(Global.gestorIdiomas.rutaIdiomaPrincipal + "submenus.ini");
		File infoNMenuIni = new File(Global.gestorIdiomas.rutaIdiomaPrincipal + "menu.ini");
		if( infoNMenuIni.exists() ) {
			ficheroSubmenu = infoNMenuIni;
			usandoSubmenus = true;
			// With menu.ini, buttons shorter than 130 are raised to 160: 90 becomes 160, while 140
			// stays.
			if( altoBoton < 130 )
				altoBoton = 160;
		} else if( infoMenusXml.exists() ) {
			ficheroSubmenu = infoMenusXml;
			usandoSubmenus = true;
		} else if( infoMenusIni.exists() ) {
			ficheroSubmenu = infoMenusIni;
			usandoSubmenus = true;
		}
		//cargar nombres de las colas
		nombresColas = new HashMap<String,String>();
		// Each single-character key in the loaded data becomes a queue name stored under its
		// upper-case letter.
		Iterator<String> it = data.keySet().iterator();
		while( it.hasNext() ) {
			Dato d = data.get(it.next());
			if( d.clave.length() == 1 ) {
				nombresColas.put( d.clave.toUpperCase(), d.valor );
			}
		}
		// serviciosVisibles is filled only without submenus and with a non-empty list; otherwise
		// it keeps its previous value, null on first load.
		if( usandoSubmenus == false ) {
			if( listaServicios.length() > 0 ) {
				serviciosVisibles = new ArrayList<String>();
				String[] colas = Global.split(listaServicios, ',');
				for( String cola : colas ) {
					serviciosVisibles.add(cola.trim());
				}
			}
		}
		// Always rebuilt, so it is an empty list rather than null when no queues are given.
		excluirGestionHuecos = new ArrayList<String>();
		if( sinGestionDeHuecos.length() > 0 ) {
			String[] colas = Global.split(sinGestionDeHuecos, ',');
			for( String cola : colas ) {
				excluirGestionHuecos.add( cola.trim() );
			}
		}
	}
	
	// convierte el string codigosCorte: p.e. 27,109,0 en el array de bytes correspondiente
	void preparaCorte(String codigoCorte) {
		if( codigoCorte.equals("") ) {
			codigosCorteTicket = null;
			return;
		}
		String[] cods = Global.split(codigoCorte, ',');
		codigosCorteTicket = new byte[cods.length];
		for( int i=0 ; i<cods.length ; i++ ) {
			// Byte.parseByte accepts only -128 to 127; anything else, such as 200 or a word,
			// throws NumberFormatException out of cargar.
			codigosCorteTicket[i] = Byte.parseByte(cods[i]);
		}
	}
	
	/**
	 * Stores impresora into the data first, so super.guardar writes the current printer.
	 */
	public boolean guardar() {
		ponValor("impresora", impresora);
		return super.guardar();
	}
}
