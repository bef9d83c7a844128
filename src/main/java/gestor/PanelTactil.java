/*
 * Runs the undecorated touch-screen kiosk frame where a visitor picks a service and gets a ticket.
 * The constructor sets the look and feel, builds the Swing components and the inactivity timer,
 * then spreads the service buttons over CardLayout pages: either one flat ring of pages, or a tree
 * of submenus loaded from a file. crearBandas is not called by the constructor; it reads the
 * frame's width, height and Graphics to size the banners, fit the fonts and place every button. A
 * service press goes through botonPulsado into ElegirOpcionCita, which may read the NIF from a
 * DNIe card or the on-screen keyboard, offer free appointment slots and send the request through
 * Global.mainForm. Every button reads the static dimBoton and fuenteBoton, and the inactivity
 * timer sends the current page back to its panelRetorno.
 */
package gestor;

import com.birosoft.liquid.LiquidLookAndFeel;

import gestor.datos.LogGenerico;
import gestor.datos.RegistroCandidatos;
import gestor.datos.RegistroCola;
import gestor.datos.RegistroHuecos;
import gestor.datos.TablaCandidatos;
import gestor.datos.TablaColas;
import gestor.datos.TablaHuecos;
import gestor.utiles.Fecha;
import gestor.utiles.Global;
import gestor.utiles.LectorSmartCard;
import gestor.utiles.MiBoton;
import gestor.utiles.PercentLayout;
import gestor.utiles.RelojDigital;
import gestor.utiles.SmoothLabel;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.TimerTask;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Its inner button classes read this frame's listeners, fuenteBoton and dimBoton directly, so they
 * only work as parts of this frame.
 */
public final class PanelTactil extends javax.swing.JFrame {

	/**
	 * Configuration singleton. It is fetched before initComponents because that method already
	 * reads conf.colorPanel for the panel backgrounds.
	 */
	Configuracion conf;
	TablaColas colas;
	/**
	 * Inactivity timer, built by preparaTimers. It is restarted by cambiarPanel and resetTimers,
	 * and on expiry sends the current page back to its panelRetorno.
	 */
	private javax.swing.Timer timerVueltaPanelPrincipal;

	//Tamaño botones servicio
	public static Rectangle dimBoton;
	//Fuente botones al idioma por defecto
	public static Font fuenteBoton = new java.awt.Font("Arial", Font.BOLD | Font.ITALIC, 17);

	/**
	 * Service catalogue shared with Configuracion. It is the source of the help-button rule, of
	 * the longest description used for font fitting, and of descriptions looked up by queue code
	 * in mostrarAyuda.
	 */
	public InfoServicios infoServicios;
	/**
	 * Becomes true only as the last step of the constructor, after panels, timers and help are
	 * ready.
	 */
	boolean preparado = false;

	/**
	 * Every button page in creation order. Index 0 is always the root page, and pages from index 1
	 * on have panelRetorno pointing to it.
	 */
	PanelBotones[] subpaneles;

	/**
	 * Page currently shown by the CardLayout. It is set only by cambiarPanel and read by the timer
	 * and by the next-page button.
	 */
	PanelBotones subpanelActual = null;
	RelojDigital motorReloj;
	boolean enAsesores = false;
	/**
	 * Preferred size for language buttons. It is computed in crearPanelIdiomas just before the
	 * BotonIdioma instances that read it are built.
	 */
	Dimension dimBotonIdioma;

	/**
	 * Created on first use by pedirNifYNombre and then reused, cleared before each use, so its
	 * position and size are set only once.
	 */
	DlgTecladoVirtual teclado = null;
	/**
	 * Holds the last scheduled focus-click task so a new call to ponerEnPrimerPlano can cancel it
	 * first.
	 */
	java.util.Timer timerOnTop;
	/**
	 * Pseudo queue code for the appointment button. It is checked against the mandatory-help list
	 * and matched, ignoring case, against the queue chosen in the help form.
	 */
	public String codigoColaBotonCitaPrevia = "#CP";
	/**
	 * Log of slots reported as already taken. It is opened on the first call to huecoOcupado and
	 * reused afterwards.
	 */
	LogGenerico logFracasoHueco = null;

	//Para averiguar si se ha pedido el nif con el DNIe
	public boolean haUsadoDNIe = false;
	/**
	 * NIF and name of the current visitor. ElegirOpcionCita presets "xxx" and a fixed name, and
	 * pedirNifYNombre overwrites them. The "xxx" value is later used to tell whether a NIF has
	 * been asked for yet.
	 */
	String nif;
	String nombre;

	/**
	 * Crea el panel táctil
	 *
	 * @param gc
	 */
	public PanelTactil(GraphicsConfiguration gc) {
		// The frame is created on the given screen configuration, so a multi-monitor kiosk can
		// choose its display.
		super(gc);
		//Modificar la forma visual
		try {
			// If the look and feel cannot be installed, a message is shown and construction goes
			// on with the default look.
			LiquidLookAndFeel lnf = new LiquidLookAndFeel();
			LiquidLookAndFeel.setStipples(false);
			UIManager.setLookAndFeel(lnf);
			// Registers this class's loader in the look-and-feel defaults so Swing can find the
			// look's UI classes through it.
			UIManager.getLookAndFeelDefaults().put("ClassLoader", getClass().getClassLoader());
		} catch (Exception exc) {
			JOptionPane.showMessageDialog(this, "Error al cargar el gestor de 'Look And Feel'");
		}
		try {
			// A missing window icon is ignored; the icon is cosmetic only.
			setIconImage(new ImageIcon(getClass().getResource("/recursos/ateneo32x32.gif")).getImage());
		} catch (Exception ex1) {
		}

		// The order of the steps below matters. initComponents needs conf. preparaTimers must run
		// before preparaPaneles, because preparaPaneles ends with cambiarPanel, which restarts
		// timerVueltaPanelPrincipal. Help texts are loaded only once infoServicios is known.
		conf = Configuracion.instanciaUnica();

		initComponents();

		iconoAeat.setHorizontalAlignment(SwingConstants.CENTER);
		iconoAeat.setIcon(new ImageIcon(getClass().getResource("/recursos/logoAbombado.gif")));
		iconoAeat.setDoubleBuffered(true);

		reloj.setVisible(true);
		// The digital clock engine drives the reloj label. It is started later by prepararReloj,
		// from crearBandas.
		motorReloj = new RelojDigital(reloj);

		infoServicios = Configuracion.instanciaUnica().infoServicios;
		colas = TablaColas.getTablaColas();

		preparaTimers();
		preparaPaneles();

		Global.gestorIdiomas.cargarAyudas(infoServicios);
		// The help button is shown only if language 0 has help text and at least one service is
		// visible. cambiarIdioma repeats the same check for the language the visitor picks.
		if (Global.gestorIdiomas.ayudas[0] != null && !infoServicios.noHayVisibles()) {
			botonAyuda.setVisible(true);
			botonAyuda.setText(Global.trad.valor("Ayuda"));
		} else {
			botonAyuda.setVisible(false);
		}

		preparado = true;

	}

	/**
	 * Each call replaces the previous timer with a new daemon one. One second later it clicks at
	 * (20,20), then 20 pixels from the right edge of Global.panel. Failures are ignored.
	 */
	public void ponerEnPrimerPlano() {
		if (timerOnTop != null) {
			timerOnTop.cancel();
		}
		// The timer thread is a daemon, so a pending task never keeps the JVM alive.
		timerOnTop = new java.util.Timer(true);
		timerOnTop.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					// Robot coordinates are screen coordinates, and Global.panel's width is read
					// when the task runs, one second after scheduling, not when it is scheduled.
					Robot robot = new Robot();

					// Simulate a mouse click
					robot.mouseMove(20, 20);
					robot.mousePress(InputEvent.BUTTON1_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_MASK);

					robot.mouseMove(Global.panel.getWidth() - 20, 20);
					robot.mousePress(InputEvent.BUTTON1_MASK);
					robot.mouseRelease(InputEvent.BUTTON1_MASK);
				} catch (Exception ex) {
				}

			}
		}, 1000);
	}

	/**
	 * The delay is in seconds in the configuration. For example, segundosCierreVentanas = 30 gives
	 * a 30000 ms timer. It is created stopped; the first cambiarPanel starts it.
	 */
	void preparaTimers() {
		timerVueltaPanelPrincipal
		= new javax.swing.Timer(conf.segundosCierreVentanas * 1000,
				new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// cambiarPanel restarts the timer and the next line stops it, so after
						// going back once the timer stays idle until the next activity. On the
						// root page panelRetorno is not set here, and cambiarPanel returns at once
						// on null.
						cambiarPanel(subpanelActual.panelRetorno);
						timerVueltaPanelPrincipal.stop();
					}
				});
	}


	void preparaPaneles() {
		// Splits the frame into four vertical bands by percentage, and each branch's shares add up
		// to 100. For example, 9 + 6 + 76 + 9 is the layout with the appointment button hidden,
		// which leaves a thin appointment strip above the service pages.
		PercentLayout pcly = new PercentLayout(1, 0);
		if (!conf.mostrarBotonCitaPrevia) {
			pcly.addLayoutComponent(panelSuperior, "9%");
			pcly.addLayoutComponent(panelCitaPrevia, "6%");
			btCitaPrevia.setVisible(false);
			pcly.addLayoutComponent(panelBotones, "76%");
			pcly.addLayoutComponent(panelInferior, "9%");
		} else if (infoServicios.noHayVisibles()) {
			pcly.addLayoutComponent(panelSuperior, "9%");
			pcly.addLayoutComponent(panelCitaPrevia, "55%");
			pcly.addLayoutComponent(panelBotones, "27%");
			pcly.addLayoutComponent(panelInferior, "9%");
		} else {
			// Appointment button enabled and services visible: the strip gets 12% only if an
			// appointment queue exists; otherwise the button is hidden as if disabled.
			if (colas.ExisteColaDeCitaPrevia()) {
				pcly.addLayoutComponent(panelSuperior, "9%");
				pcly.addLayoutComponent(panelCitaPrevia, "12%");
				pcly.addLayoutComponent(panelBotones, "70%");
				pcly.addLayoutComponent(panelInferior, "9%");
			} else {
				pcly.addLayoutComponent(panelSuperior, "9%");
				pcly.addLayoutComponent(panelCitaPrevia, "6%");
				btCitaPrevia.setVisible(false);
				pcly.addLayoutComponent(panelBotones, "76%");
				pcly.addLayoutComponent(panelInferior, "9%");
			}
		}
		getContentPane().setLayout(pcly);

		// With submenus the page tree comes from the configured file. Otherwise one flat menu is
		// used, and its next-page caption is set here because its pages all use the "masServicios"
		// key.
		if (conf.usandoSubmenus) {
			preparaPaneles_2(conf.ficheroSubmenu);
		} else {
			preparaPaneles_1();
			botonMas.setText(Global.trad.valor("masServicios"));
		}
		btCitaPrevia.setText(Global.trad.valor("SiTieneCita"));

		// Shows the root page. This also sets subpanelActual and starts the inactivity timer for
		// the first time.
		cambiarPanel(subpaneles[0]);
	}

	/**
	 * A null target is ignored, which is how the root page, whose panelRetorno is not set here,
	 * survives timer expiry.
	 */
	void cambiarPanel(PanelBotones panel) {
		if (panel == null) {
			return;
		}
		((CardLayout) panelBotones.getLayout()).show(panelBotones, panel.nombre);
		//El botón de siguiente sólo se muestra si el panel lo indica
		if (panel.mostrarBotonSiguiente) {
			// The caption is translated through the page's own key: "masServicios" for another
			// page of the same menu, "principal" for a jump back to the root menu.
			botonMas.setText(Global.trad.valor(panel.claveBotonSiguiente));
			botonMas.setVisible(true);
		} else {
			botonMas.setVisible(false);
		}
		subpanelActual = panel;
		// Any page change counts as activity, so the return countdown starts over from its full
		// delay.
		timerVueltaPanelPrincipal.restart();
	}

	void insertarPanelBotones(PanelBotones panel) {
		// The card is registered under the page's name; cambiarPanel shows it again by that same
		// name.
		panelBotones.add(panel, panel.nombre);

	}

	void preparaPaneles_1() {
		// Builds every service of the single flat menu "principal" before counting buttons.
		SubMenu unico = new SubMenu("principal");
		unico.crearServicios();

		// Calcular el número de botones
		int numBotonesVisibles = unico.numBotones();
		// calcular el nº de paneles
		int numSubpaneles = (numBotonesVisibles - 1) / conf.maxBotones + 1;

		subpaneles = new PanelBotones[numSubpaneles];
		for (int i = 0; i < numSubpaneles; i++) {
			subpaneles[i] = new PanelBotones("panel_" + i);
			insertarPanelBotones(subpaneles[i]);
			// The next-page button appears on every page only when there is more than one page.
			subpaneles[i].mostrarBotonSiguiente = numSubpaneles > 1;
			subpaneles[i].claveBotonSiguiente = "masServicios";
		}
		// Links the pages into a ring: each page leads to the next, and the last leads back to
		// page 0.
		for (int i = 0; i < subpaneles.length - 1; i++) {
			subpaneles[i].panelSiguiente = subpaneles[i + 1];
		}
		subpaneles[subpaneles.length - 1].panelSiguiente = subpaneles[0];
		// Page 0 gets no panelRetorno, so the timer has nothing to return to there; every other
		// page returns to page 0.
		for (int i = 1; i < subpaneles.length; i++) {
			subpaneles[i].panelRetorno = subpaneles[0];
		}
		// Buttons are placed only after all pages exist, because prepararBotones_1 indexes
		// subpaneles directly.
		prepararBotones_1(unico, 0);
	}

	/**
	 * Creates the pages of one menu and, recursively, of its submenus, appending them depth first
	 * to listaPaneles. Because "principal" is processed first, listaPaneles.get(0) is always the
	 * root page.
	 */
	void crearSubPaneles(SubMenu menu, ArrayList<PanelBotones> listaPaneles) {
		// Calcular el número de botones
		int numBotonesVisibles = menu.numBotones();

		// calcular el nº de paneles (esto lo hago siempre aunque estén todos los botones ocultos,
		// para tener paneles por si al ejecutarse se activan esos botones)
		int numSubpaneles = (numBotonesVisibles - 1) / conf.maxBotones + 1;

		menu.paneles = new PanelBotones[numSubpaneles];
		for (int i = 0; i < numSubpaneles; i++) {
			// Page names are the menu name plus an index, for example "impuestos_0". They must be
			// unique, since CardLayout shows cards by name.
			menu.paneles[i] = new PanelBotones(menu.nombre + "_" + i);
			insertarPanelBotones(menu.paneles[i]);
			// Submenu pages carry the menu's language-0 name as a title; root pages get none.
			if (!menu.nombre.equals("principal")) {
				menu.paneles[i].cambiaTitulo(menu.nombres[0]);
			}
			if (menu.paneles.length > 1) {
				menu.paneles[i].claveBotonSiguiente = "masServicios";
				menu.paneles[i].panelSiguiente = (i == numSubpaneles - 1) ? menu.paneles[0] : menu.paneles[i + 1];
			}

		}
		listaPaneles.addAll(Arrays.asList(menu.paneles));
		// A menu that fits on one page uses its next-page button as a "principal" link back to the
		// root page, instead of a ring to itself.
		if (menu.paneles.length == 1) {
			menu.paneles[0].claveBotonSiguiente = "principal";
			menu.paneles[0].panelSiguiente = listaPaneles.get(0);
		} else {
			// definimos los panelSiguiente
			for (int i = 0; i < numSubpaneles - 1; i++) {
				menu.paneles[i].claveBotonSiguiente = "masServicios";
				menu.paneles[i].panelSiguiente = menu.paneles[i + 1];
			}
			//El último llama al primero
			menu.paneles[numSubpaneles - 1].panelSiguiente = menu.paneles[0];
			menu.paneles[numSubpaneles - 1].claveBotonSiguiente = "masServicios";
		}

		// Ahora llamada recursiva
		for (SubMenu submenu : menu.menus) {
			// Recursion runs after this menu's pages have been added, which keeps the depth-first
			// order that makes the root page index 0.
			crearSubPaneles(submenu, listaPaneles);
		}

	}

	/**
	 * All pages of the whole tree are created before any button, because a BotonMenu takes its
	 * target from its submenu's first page.
	 */
	void preparaPaneles_2(File ficheroConf) {
		GestorSubMenus gestorMenus = new GestorSubMenus();
		gestorMenus.cargar(ficheroConf);

		ArrayList<PanelBotones> paneles = new ArrayList<>();
		crearSubPaneles(gestorMenus.principal, paneles);
		subpaneles = new PanelBotones[paneles.size()];
		subpaneles = paneles.toArray(subpaneles);
		// Every page except the root, submenu pages included, returns to the root page when the
		// timer expires.
		for (int i = 1; i < subpaneles.length; i++) {
			subpaneles[i].panelRetorno = subpaneles[0];
		}

		// Sólo hay un panel por menú: desactivamos botón de siguiente
		if (gestorMenus.principal.paneles.length == 1) {
			gestorMenus.principal.paneles[0].mostrarBotonSiguiente = false;
		}

		prepararBotones_2(gestorMenus.principal);
	}

	/**
	 * Distribuye los botones de servicio en los paneles respetando el máximo de
	 * cada uno.
	 *
	 * @param menu
	 * @param primerPanel
	 */
	void prepararBotones_1(SubMenu menu, int primerPanel) {
		// Fills pages in order and moves to the next one as soon as the current page reaches
		// maxBotones. For example, 10 services with a maximum of 8 put 8 on page 0 and 2 on page
		// 1.
		int maxBotones = conf.maxBotones;
		int numPanel = primerPanel;
		for (InfoServicio infoserv : menu.servicios) {
			// The pseudo queue "hueco" makes an invisible spacer button that takes a slot but
			// shows nothing.
			if (infoserv.cola.equals("hueco")) {
				BotonHueco b = new BotonHueco();
				subpaneles[numPanel].nuevoBoton(b);
			} else {
				BotonCola b = new BotonCola(infoserv);
				subpaneles[numPanel].nuevoBoton(b);
			}
			if (subpaneles[numPanel].numBotones() == maxBotones) {
				numPanel++;
			}
		}
	}

	/**
	 * Same filling rule as prepararBotones_1, but per menu on menu.paneles and in the configured
	 * order. Each element is a spacer, a submenu entry or a service; an element with none of these
	 * takes no slot.
	 */
	void prepararBotones_2(SubMenu menu) {
		int maxBotones = conf.maxBotones;
		int numPanel = 0;

		for (SubMenu.ElementoOrdenado eo : menu.ordenados) {

			if (eo.hueco) {
				menu.paneles[numPanel].nuevoBoton(new BotonHueco());
				if (menu.paneles[numPanel].numBotones() == maxBotones) {
					numPanel++;
				}
			} else if (eo.submenu != null) {
				BotonMenu boton = new BotonMenu(eo.submenu);
				menu.paneles[numPanel].nuevoBoton(boton);
				// Marks the page so that its menu-button adjustment in distribuir knows it holds
				// submenu entries.
				menu.paneles[numPanel].tieneSubMenus = true;

				if (menu.paneles[numPanel].numBotones() == maxBotones) {
					numPanel++;
				}
			} else if (eo.servicio != null) {
				menu.paneles[numPanel].nuevoBoton(new BotonCola(eo.servicio));
				if (menu.paneles[numPanel].numBotones() == maxBotones) {
					numPanel++;
				}
			}

		}

		// Ahora llamada recursiva
		for (SubMenu submenu : menu.menus) {
			// Recursion gives each submenu its own page filling, starting again at its page 0.
			prepararBotones_2(submenu);
		}

	}

	/**
	 * The button size is derived from the fullest page, so that every page uses the same size.
	 * With no buttons at all, dimBoton and the fonts are left as they were.
	 */
	void ajustarBotones() {
		int maxBotones = 0;
		for (PanelBotones subpanel : subpaneles) {
			if (subpanel.numBotones() > maxBotones) {
				maxBotones = subpanel.numBotones();
			}
		}
		if (maxBotones > 0) {
			dimBoton = DistribuidorBotones.calcularBotones(maxBotones, getWidth());
			calculaFuenteBoton();

			for (PanelBotones subpanel : subpaneles) {
				for (Iterator it = subpanel.botones.iterator(); it.hasNext();) {
					BotonServicio b = (BotonServicio) it.next();
					b.ajusta();
				}
			}
		}
		// Height of the appointment button. With services it matches a service button but is
		// capped at 90% of its strip: for example, a 120 px button in a 100 px strip becomes 90
		// px. Without services it is 40% of the strip, or 40 px when the strip has no height yet.
		int altoBotonCita = 20;
		int altoPanelCita = panelCitaPrevia.getHeight();
		if (maxBotones > 0) {
			// Ajustar el botón de cita previa
			altoBotonCita = dimBoton.height;
			if (altoBotonCita >= altoPanelCita && altoPanelCita > 0) {
				altoBotonCita = altoPanelCita * 90 / 100;
			}
		} else {
			// Tamaño por defecto
			if (altoPanelCita == 0) {
				altoPanelCita = 100;
			}
			altoBotonCita = altoPanelCita * 40 / 100;
		}
		btCitaPrevia.setSize(getWidth() / 2, altoBotonCita);
		// The text font is fitted inside the button minus 24 px horizontal and 8 px vertical
		// margins. The fitting method then removes 30 px more from the width.
		btCitaPrevia.setFont(calculaFuenteBoton(btCitaPrevia.getText(),
				btCitaPrevia.getWidth() - 24,
				btCitaPrevia.getHeight() - 8));
		// Centres the half-width appointment button inside its strip.
		int x = (getWidth() - btCitaPrevia.getWidth()) / 2;
		int y = (panelCitaPrevia.getHeight() - btCitaPrevia.getHeight()) / 2;
		btCitaPrevia.setLocation(x, y);
	}

	/**
	 * Determina la fuente de los botones de servicio para cada idioma: la más
	 * grande en la que cabe el texto más largo, o la del tamaño configurado.
	 */
	void calculaFuenteBoton() {
		Font fuente;
		// For example, a 300 x 100 button leaves 276 x 92 here, and then 246 x 92 after the
		// further 30 px taken inside the fitting method.
		int ancho = dimBoton.width - 24; // le quito el margen izquierdo y derecho
		int alto = dimBoton.height - 8; // le quito el margen superior e inferior
		for (int i = 0; i < Global.gestorIdiomas.numeroIdiomas; i++) {
			// A sizeFont of -1 means the size is fitted automatically to each language's longest
			// description; any other value is used as a fixed point size for all languages.
			if (conf.sizeFont == -1) {
				String texto = infoServicios.getDescripcionLarga(i);
				fuente = calculaFuenteBoton(texto, ancho, alto);
			} else {
				fuente = fuenteBoton.deriveFont((float) conf.sizeFont);
			}
			Global.gestorIdiomas.fuentes[i] = fuente;
		}
		// The current base font becomes language 0's font, and later fitting derives from it.
		fuenteBoton = Global.gestorIdiomas.fuentes[0];
	}

	/**
	 * Starts at 50 points and drops one point at a time until the text's bounds are no taller than
	 * alto and strictly narrower than ancho minus 30. It needs getGraphics to return a Graphics,
	 * so the frame must already be displayable when it is called.
	 */
	public Font calculaFuenteBoton(String texto, int ancho, int alto) {
		float fontSize = 50;
		ancho -= 30;
		Graphics2D g2 = (Graphics2D) getGraphics();
		FontRenderContext frc = g2.getFontRenderContext();

		TextLayout tly = null;

		while (true) {
			// Deriving from fuenteBoton keeps its family and style, so only the size changes
			// between tries.
			Font fuente = fuenteBoton.deriveFont(fontSize);
			tly = new TextLayout(texto, fuente, frc);
			Rectangle2D rec = tly.getBounds();

			if (!(rec.getHeight() > alto) && !(rec.getWidth() >= ancho)) {

				return fuenteBoton.deriveFont(fontSize);
			}

			fontSize--;
		}
	}

	/**
	 * Lays out each page's buttons at the sizes set by ajustarBotones, so this must run after
	 * ajustarBotones.
	 */
	public void distribuir() {
		for (PanelBotones subpanel : subpaneles) {
			DistribuidorBotones.distribuir(subpanel);
			subpanel.ajustarBotonMenu();
		}
	}

	public void crearBandas() {
		// 9% matches the top band's share in preparaPaneles. For example, a 1080 px tall frame
		// gives 97 px, so d = 91 and the clock width is (int)(91 × 1.8) = 163.
		int altoPanelSuperior = getHeight() * 9 / 100;
		int anchoPantalla = getWidth();

		int d = altoPanelSuperior - 6; // un poco menos pa la imagen
		int anchoReloj = (int) ((float) d * 1.8);

		// Panel reloj
		reloj.setBounds(anchoPantalla - anchoReloj - 3, 6, anchoReloj, d);
		reloj.setFocusable(false);

		iconoAeat.setBounds(3, 3, d, d);
		final Image iconoBoton;

		// A configured icon path longer than four characters is loaded from disk; anything shorter
		// falls back to the bundled resource.
		if (conf.iconoBoton.length() > 4) {
			iconoBoton = Toolkit.getDefaultToolkit().getImage(conf.iconoBoton);
		} else {
			iconoBoton = Toolkit.getDefaultToolkit().getImage(getClass().getResource("/recursos/ateneo.gif"));
		}
		iconoAeat.setIcon(new javax.swing.ImageIcon(iconoBoton.getScaledInstance(d, d, Image.SCALE_SMOOTH)));

		// The caption takes the middle half of the band's height, between the icon on the left and
		// the clock on the right.
		int d2 = altoPanelSuperior / 4;

		rotulo.setBounds(d + 20, d2 + 2, anchoPantalla - (anchoReloj + 20) - (d + 8), d2 * 2);
		rotulo.setBackground(panelSuperior.getBackground());

		Global.gestorIdiomas.crearRotulos(rotulo);

		rotulo.setIcon(Global.gestorIdiomas.rotuloActual());

		// The clock font is scaled from GeneradorRotulo.fontSize, which crearRotulos above works
		// with, so the clock stays in proportion to the caption.
		reloj.setFont(reloj.getFont().deriveFont(GeneradorRotulo.fontSize * 0.8f));
		reloj.setForeground(conf.colorReloj);

		// ajustarBotones sets fuenteBoton, so it must run before the next two buttons take their
		// font.
		ajustarBotones();
		botonMas.setFont(fuenteBoton);
		botonMas.setForeground(Color.RED);
		// The next-page and help buttons are each a 3.5th of the screen width. For example, 1920
		// px gives 548 px.
		int anchoBotonMas = (int) (anchoPantalla / 3.5);
		botonMas.setBounds(anchoPantalla - anchoBotonMas - 3, 3, anchoBotonMas, d);

		// Ajustar botón de ayuda
		botonAyuda.setBounds(3, 3, anchoBotonMas, d); // misma anchura que el de siguiente menú
		botonAyuda.setFont(fuenteBoton);
		botonAyuda.setFocusable(false);

		// ajuste de banderas
		if (Global.gestorIdiomas.numeroIdiomas > 1) {
			crearPanelIdiomas(anchoPantalla, anchoBotonMas, d);
		}

		distribuir();

		prepararReloj();
	}

	void prepararReloj() {
		// A shutdown is scheduled only if the configured time is still ahead today. The clock is
		// started either way.
		Date hora = Fecha.parseFecha(conf.horaApagadoMaquina);
		if (hora.after(Fecha.ahora())) {
			motorReloj.añadirAviso(hora, new RelojDigital.IRelojAvisable() {
				@Override
				public void avisar() {
					Global.mainForm.apagarMaquina();
				}
			});
		}
		motorReloj.start();
	}

	/**
	 * Crea el panel con un botón por idioma. Si caben todos en una fila se usa
	 * la mitad inferior del panel.
	 */
	void crearPanelIdiomas(int anchoPantalla, int anchoBotonMas, int altoPanel) {
		int yPanelIdioma = 0;

		// The language strip starts right after the help button at the left, which is also
		// anchoBotonMas wide, and runs to the right edge, leaving room for botonMas when it can be
		// shown.
		int xPanelIdioma = 3 + anchoBotonMas;
		int anchoPanelIdioma = anchoPantalla - 3 - xPanelIdioma;
		if (botonMas.isVisible() || conf.usandoSubmenus) {
			anchoPanelIdioma -= botonMas.getWidth();
		}
		int altoPanelIdioma = altoPanel;
		int anchoBoton;
		if (dimBoton != null) {
			// A language button is 60% of a service button wide, or a quarter of the screen if no
			// service size has been computed.
			anchoBoton = dimBoton.width * 60 / 100;
		} else {
			anchoBoton = anchoPantalla * 25 / 100;
		}
		int altoBoton = altoPanelIdioma / 2 - 1;
		// By default the strip holds two rows of half-height buttons. If one row fits, counting
		// the FlowLayout gap of 5 px per button, the buttons use only the lower half. For example,
		// three 150 px buttons need 465 px, so they fit in a 600 px strip.
		if ((anchoBoton + 5) * Global.gestorIdiomas.numeroIdiomas < anchoPanelIdioma) {
			altoPanelIdioma = altoPanel / 2;
			yPanelIdioma = altoPanelIdioma;
			altoBoton = altoPanelIdioma - 1;
		}
		dimBotonIdioma = new Dimension(anchoBoton, altoBoton);
		panelIdiomas.setBounds(xPanelIdioma, yPanelIdioma, anchoPanelIdioma, altoPanel);
		String rotuloIdioma = Global.gestorIdiomas.idiomaMasLargo();
		// The font is fitted to the longest language name, then cut to 70% with integer
		// arithmetic. For example, 20 points become 14.
		Font fuenteIdioma = calculaFuenteBoton(rotuloIdioma, anchoBoton, altoBoton);
		fuenteIdioma = fuenteIdioma.deriveFont((float) (fuenteIdioma.getSize() * 70 / 100));

		if (Global.gestorIdiomas.numeroIdiomas > 1) {
			for (int i = 0; i < Global.gestorIdiomas.numeroIdiomas; i++) {
				BotonIdioma bid = new BotonIdioma(Global.gestorIdiomas.idiomas[i],
						i, fuenteIdioma);
				panelIdiomas.add(bid);
			}
		}
	}

	/**
	 * Si hay un lector de DNIe y tiene tarjeta insertada pide el Nif y Nombre
	 * al lector de tarjetas. En otro caso muestra el teclado de pantalla.
	 *
	 * @param necesitaApellido
	 * @return
	 */
	boolean pedirNifYNombre(boolean necesitaApellido) {
		// A card in the reader is used directly, and reading always counts as success. Without a
		// card the on-screen keyboard is used instead.
		if (Global.mainForm.lectorSC.hayTarjetaPresente()) {
			LectorSmartCard.DatosDNIe datos = Global.mainForm.lectorSC.leerDNIe();
			nombre = datos.nombre;
			nif = datos.nif;
			haUsadoDNIe = true;
		} else {
			if (teclado == null) {
				teclado = new DlgTecladoVirtual(this);
				// The keyboard covers the whole frame below the top band.
				teclado.setLocation(0, panelSuperior.getHeight());
				teclado.setSize(panelSuperior.getWidth(), getHeight() - panelSuperior.getHeight());
			}
			teclado.clear();
			teclado.setNecesitaApellido(necesitaApellido);
			teclado.dnie = false;
			teclado.setVisible(true);
			// The result is read right after setVisible returns. A null NIF means the visitor left
			// without entering one, so the caller stops.
			if (teclado.nifTecleado == null) {
				return false;
			}
			nombre = teclado.apellidoTecleado;
			nif = teclado.nifTecleado;
		}
		return true;
	}

	/**
	 * Gestiona la pulsación de un servicio: cola cerrada, servicio profesional,
	 * cita previa con oferta de huecos o confirmación del ticket.
	 *
	 * @param colaCita
	 * @param rotulo
	 */
	void ElegirOpcionCita(String colaCita, String rotulo) {
		// Starts each selection without the DNIe flag; pedirNifYNombre or pulsadoCitaPrevia set it
		// again if a card is read.
		haUsadoDNIe = false;

		RegistroCola cola = null;
		Timestamp horaCita = Fecha.TimestampNulo;   //hora a tratar
		boolean ticketConfirmado = false; // Indica si se pulsó imprimir ticket
		boolean ticketDiferido = false; // Si ha cogido un hueco más allá del margen de ticket inmediato

		// An unknown queue code ends the selection with nothing shown.
		cola = colas.buscar(colaCita);
		if (cola == null) {
			return;
		}
		//Si la cola está cerrada informar
		if (cola.cerrada) {
			ServicioCerrado(colaCita, rotulo);
			return;
		}
		//para servicio con asesoría
		if (colas.esProfesional(colaCita)) {
			PulsadoPedirNif(true, rotulo);
			return;
		}

		// Placeholder identity for tickets that need no NIF. The "xxx" value is tested further
		// down to decide whether a NIF still has to be asked for.
		nombre = "Gestor Automatico";
		nif = "xxx";

		if (cola.citaPrevia) {
			// Si es un servicio CP de los NO gestionados
			if (conf.excluirGestionHuecos.contains(colaCita)) {
				pulsadoCitaPrevia();
				return;
			}
			// Comprobar disponibilidad 
			if (Global.mainForm.gestionHuecos) {
				// Slot availability is checked before asking for the NIF, so the visitor is not
				// made to type it only to find nothing free.
				RegistroHuecos[] regsHuecos = Global.mainForm.huecos.buscarDisponibles(cola.cola, Fecha.ahora(), conf.minutosMargenCita);
				if (regsHuecos == null || regsHuecos.length == 0) {
					DlgMensajeGenerico msg = new DlgMensajeGenerico(this);
					msg.setLineas(Global.trad.valor("Servicios con Cita Previa"),
							Global.trad.valor("NoHayCitasDisponibles"),
							Global.trad.valor("SiYaTieneCita"));
					msg.centrarLineas(true, true, true);
					msg.setVisible(true);
					return;
				}
			}

			if (!pedirNifYNombre(true)) {
				return;
			}

			// Buscar sus citas en los candidatos antes de seguir
			ArrayList<RegistroCandidatos> citas = new ArrayList<>();
			// Only NIFs longer than 8 characters are looked up. If the visitor already has a valid
			// appointment close to now, it is processed directly and no slots are offered.
			if (cola.citaPrevia && nif.length() > 8) { //tiene sentido buscar
				TablaCandidatos.getTablaCandidatos().buscarTodosConNif(nif, citas);
				if (TablaCandidatos.getTablaCandidatos().comprobarEstadoCitas(citas) != -1
						&& TablaCandidatos.getTablaCandidatos().algunoEnHora(citas)) {
					//hay alguna cita posible
					procesarNifSinMostrar(nif);
					return;
				}
			}

			if (Global.mainForm.gestionHuecos) {
				//Preparar el diálogo
				RegistroHuecos[] regsHuecos = Global.mainForm.huecos.buscarDisponibles(cola.cola, Fecha.ahora(), conf.minutosMargenCita);

				if (regsHuecos == null || regsHuecos.length == 0) {
					DlgMensajeGenerico msg = new DlgMensajeGenerico(this);
					msg.setLineas(Global.trad.valor("Servicios con Cita Previa"),
							Global.trad.valor("NoHayCitasDisponibles"), "");
					msg.centrarLineas(true, true, true);
					msg.setVisible(true);
					return;
				}

				DlgOfrecerCitas dlgOfrecer = new DlgOfrecerCitas(this);
				dlgOfrecer.cargar(regsHuecos, rotulo);

				RegistroHuecos regHueco = regsHuecos[0];
				horaCita = regHueco.horaCita;

				//Si el primer hueco está dentro del margen de ticket inmediato se coge automáticamente
				if (horaCita.getTime() < System.currentTimeMillis() + 60000L * conf.minutosTicketInmediato) {
					dlgOfrecer.setpulsadorAutomatico(true);
				}
				//Aquí saco el diálogo para que elijan 
				dlgOfrecer.setVisible(true);
				if (dlgOfrecer.regSeleccionado == null) {
					return;
				}

				regHueco = dlgOfrecer.regSeleccionado;
				dlgOfrecer.dispose();
				dlgOfrecer = null;
				Global.mainForm.resetMemoria();

				//Si supera el margen de ticket inmediato será cita diferida
				horaCita = regHueco.horaCita;
				// A chosen slot at or beyond the immediate margin makes a deferred ticket. For
				// example, with a 10-minute margin, a slot 15 minutes ahead is sent with
				// mandarPeticionNoPresente.
				if (horaCita.getTime() >= System.currentTimeMillis() + 60000L * conf.minutosTicketInmediato) {
					ticketDiferido = true;
				}
				ticketConfirmado = true;
			}
		}
		// The plain confirmation path applies when the queue is not by appointment, or when slots
		// are not handled. In the slot path, choosing a slot already counts as confirmation.
		if (!cola.citaPrevia || !Global.mainForm.gestionHuecos) {
			if (cola.nifObligatorio) {
				// The NIF is asked for only if it is still the placeholder. Whether a surname is
				// needed depends on the queue.
				if (nif.equalsIgnoreCase("xxx")) {
					if (!pedirNifYNombre(cola.necesitaApellido())) {
						return;
					}
				}
			}
			// Confirmación de emisión del ticket
			DlgConfirmarTicket confirmacion = new DlgConfirmarTicket(this);
			confirmacion.setPregunta(Global.trad.valor("imprimirTicketPara"));
			confirmacion.setRotulo(rotulo.toUpperCase() + " ?");
			confirmacion.setVisible(true);
			if (confirmacion.emitirTicket) {
				ticketConfirmado = true;
			}
			confirmacion.dispose();
			confirmacion = null;
			Global.mainForm.resetMemoria();
		}

		// Sends the ticket request with the slot time, or with the null timestamp when no slot was
		// chosen, then returns to the current page's panelRetorno, which on the root page does
		// nothing.
		if (ticketConfirmado) {
			if (!ticketDiferido) {
				Global.mainForm.mandarPeticion(colaCita, nif, nombre, horaCita);
			} else {
				Global.mainForm.mandarPeticionNoPresente(colaCita, nif, nombre, horaCita);
			}
			//después de imprimir el ticket vuelta a empezar
			cambiarPanel(subpanelActual.panelRetorno);
		}

		enAsesores = false;

	}

	/**
	 * All the work is done by constructing the dialog with the given NIF. It is never made
	 * visible, only disposed.
	 */
	void procesarNifSinMostrar(String nif) {
		DlgPedirNif pedirnif = new DlgPedirNif(this, nif);
		pedirnif.dispose();
		pedirnif = null;
		Global.mainForm.resetMemoria();
	}

	public void huecoOcupado(String mensaje) {
		// The message is expected as "timestamp|queue". Timestamp.valueOf needs the JDBC escape
		// form yyyy-mm-dd hh:mm:ss and throws IllegalArgumentException otherwise.
		String[] params = Global.split(mensaje, '|');
		Timestamp horaCita = Timestamp.valueOf(params[0]);
		String cola = params[1];

		if (logFracasoHueco == null) {
			logFracasoHueco = new LogGenerico("HuecosCancelados.log", "Huecos cancelados");
			logFracasoHueco.aligerar(10, 5);
		}
		logFracasoHueco.escribir(Fecha.formatoHoraHMS(new Date()) + " -> " + Fecha.formatoHoraHM(horaCita) + " " + cola);

		// Removes every slot with this queue and time from the local table, so the same taken slot
		// is not offered again.
		TablaHuecos.getTablaHuecos().eliminarTodos(cola, horaCita); // anula otros huecos a la misma hora y cola por si hubiera

		DlgMensajeGenerico msg = new DlgMensajeGenerico(this);
		// resto de avisos
		msg.setLinea1(Global.trad.valor("Servicios con Cita Previa"));
		msg.setLinea2(Global.trad.valor("horaYaOcupada"));
		msg.setLinea3(Global.trad.valor("intenteloDeNuevo"));
		msg.centrarLineas(true, true, true);
		msg.setVisible(true);
	}

	/**
	 * Infoma de la cola cerrada
	 *
	 * @param cola
	 * @param Rotulo
	 */
	void ServicioCerrado(String cola, String Rotulo) {
		Font fuente = new Font("Arial", Font.BOLD, 46);
		DlgAsesores servicioC = new DlgAsesores(this);
		servicioC.jLabel1.setText(Rotulo);
		RegistroCola regCola = colas.buscar(cola);

		// A queue's own closing text is shown as HTML when it is not blank; otherwise the generic
		// translated closed message is used.
		String txt = regCola.textoCerrada.trim();
		if (txt.length() > 0) {
			txt = "<html>" + txt + "</html>";
			servicioC.jLabel2.setText(txt);
		} else {
			servicioC.jLabel2.setText(Global.trad.valor("servicioCerradoTemporalmente"));
		}

		servicioC.jLabel1.setFont(fuente);
		fuente = new Font("Arial", Font.BOLD, 40);
		// The title label ends up at 40-point bold Arial, since this second font replaces the
		// first.
		servicioC.jLabel1.setFont(fuente);
		servicioC.timerCierraAviso.start();
		servicioC.fijarBotonPorDefecto();
		// The screensaver is off while the blocking notice is up, and it is switched back on once
		// the notice is disposed.
		Global.mainForm.desactivarSalvaPantalla();
		servicioC.setVisible(true);
		servicioC.dispose();
		servicioC = null;
		Global.mainForm.activarSalvaPantalla();

	}

	void pulsadoCitaPrevia() {
		// Si #CP tiene ayuda obligatoria se muestra la ayuda
		if (conf.colasAyudaObligatoria.contains(codigoColaBotonCitaPrevia)) {
			mostrarAyuda(codigoColaBotonCitaPrevia);
		} else {
			if (Global.mainForm.lectorSC.hayTarjetaPresente()) {
				LectorSmartCard.DatosDNIe datos = Global.mainForm.lectorSC.leerDNIe();
				haUsadoDNIe = true;
				// With a card, its NIF is processed directly without showing the NIF dialog, and
				// then the visitor is asked to remove the card.
				procesarNifSinMostrar(datos.nif);
				Global.mainForm.lectorSC.mostrarDialogoExtraerTarjeta(this);
			} else {
				PulsadoPedirNif(false, ""); // pide nif y pone en espera si es preciso

			}
		}
	}

	/**
	 * Pasa al panel siguiente y reactiva el timer de vuelta atrás que en el
	 * panel raíz está desactivado.
	 */
	void pulsadoBotonMas() {
		// cambiarPanel has already restarted the timer. It is stopped again when the new page has
		// no return target, as with the root page.
		cambiarPanel(subpanelActual.panelSiguiente);
		if (subpanelActual.panelRetorno == null) {
			timerVueltaPanelPrincipal.stop();
		} else {
			timerVueltaPanelPrincipal.start();
		}
	}

	/**
	 * Abre un diálogo para pedir el nif por pantalla
	 */
	public void PulsadoPedirNif(boolean profesional, String textoRotulo) {
		DlgPedirNif pedirnif = new DlgPedirNif(this, profesional, textoRotulo);
		// When every service is by appointment, the NIF dialog is told not to close by itself.
		if (infoServicios.todosCitaPrevia) {
			pedirnif.cerrarSolo = false;
		}
		pedirnif.setVisible(true);
		pedirnif.dispose();
		pedirnif = null;
		// Liberar memoria tras cerrar el diálogo
		Global.mainForm.resetMemoria();
		// Restarts the screensaver countdown, since the visitor has just been active.
		Global.mainForm.resetSalvaPantalla();
	}

	public void PulsadoAyuda() {
		mostrarAyuda(null);
	}

	/**
	 * Cierra la aplicación si se introduce el pin correcto
	 *
	 * @param eterno
	 */
	void pedirPin(boolean eterno) {
		String pin = conf.codigoCerrado;
		// The configured closing code is passed to the dialog, and the application closes only if
		// it reports success.
		DlgPedirPin pp = new DlgPedirPin(this, pin, eterno);

		Global.mainForm.desactivarSalvaPantalla();
		pp.setVisible(true);
		Global.mainForm.activarSalvaPantalla();

		if (pp.resultado) {
			Global.mainForm.cerrarAplicacion();
		}

	}

	void cambiarIdioma(int idioma) {
		// Choosing the active language again changes nothing.
		if (Global.gestorIdiomas.idiomaActivo() == idioma) {
			return;
		}
		Global.gestorIdiomas.cambiarIdioma(idioma);
		// fuenteBoton must be switched before cambiarBotones, because each button takes the
		// current fuenteBoton. It must also come after cambiarIdioma, so that the translations
		// used below come out in the new language.
		fuenteBoton = Global.gestorIdiomas.fuentes[idioma];
		cambiarBotones();
		// The next-page caption is retranslated with the current page's key, so it reads "more" or
		// "main" depending on the page.
		botonMas.setText(Global.trad.valor(subpanelActual.claveBotonSiguiente));

		if (Global.gestorIdiomas.ayudas[idioma] != null && !infoServicios.noHayVisibles()) {
			botonAyuda.setVisible(true);
			botonAyuda.setText(Global.trad.valor("Ayuda"));
		} else {
			botonAyuda.setVisible(false);
		}
		rotulo.setIcon(Global.gestorIdiomas.rotuloActual());
		// Text shared through the configuration singleton is updated, so other screens that read
		// it show the new language.
		conf.textoSalaEspera = Global.trad.valor("Sala de espera");
		conf.textoAgenciaTributaria = Global.trad.valor("titulo");
		conf.textoCortoAgenciaTributaria = Global.trad.valor("tituloCorto");

		btCitaPrevia.setText(Global.trad.valor("SiTieneCita"));

	}

	void cambiarBotones() {
		for (PanelBotones panel : subpaneles) {
			for (Iterator it = panel.botones.iterator(); it.hasNext();) {
				BotonServicio b = (BotonServicio) it.next();
				b.cambiaTexto();
			}
		}
	}

	public void mostrarAyuda(String colaMostrar) {
		// The help form takes the current button font. An empty queue code opens general help;
		// otherwise it opens on that queue.
		FormAyuda ayuda = new FormAyuda(this, fuenteBoton);
		if (colaMostrar == null) {
			ayuda.iniciar();
		} else {
			ayuda.iniciarEnColaEspecifica(colaMostrar);
		}
		// The requested queue is read before the form is disposed.
		String cola = ayuda.colaSolicitada;
		ayuda.dispose();
		ayuda = null;
		Global.mainForm.resetMemoria();
		if (cola != null) {
			// The comparison ignores case, so it matches codigoColaBotonCitaPrevia ("#CP").
			if (cola.equalsIgnoreCase("#cp")) {// cita previa
				PulsadoPedirNif(false, ""); // pide nif y pone en espera si es preciso
			} else {
				// The service caption is looked up in infoServicios, because the help form only
				// returns a queue code.
				ElegirOpcionCita(cola, infoServicios.get(cola).getDescripcion());
				Global.mainForm.lectorSC.mostrarDialogoExtraerTarjeta(this);
			}
		}
	}

	public void msgBox(String msg) {
		JOptionPane.showMessageDialog(this, msg);
	}

	/**
	 * A submenu button shows its submenu's first page and keeps the return timer running.
	 */
	ActionListener menuPulsado = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			Global.mainForm.resetSalvaPantalla();
			BotonMenu boton = (BotonMenu) evt.getSource();
			cambiarPanel(boton.miPanel);
			timerVueltaPanelPrincipal.start();
		}
	};

	ActionListener botonPulsado = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent evt) {
			BotonCola boton = (BotonCola) evt.getSource();

			String colaCita = boton.cola;

			// Si la colaBoton está en la colasAyudaObligatoria
			// se muestra el panel de ayuda específico
			if (conf.colasAyudaObligatoria.contains(colaCita)) {
				mostrarAyuda(colaCita);
			} else {

				String rotulo = boton.getText();
				ElegirOpcionCita(colaCita, rotulo);
				// After any selection the visitor is asked to remove a DNIe card, if one is
				// inserted.
				Global.mainForm.lectorSC.mostrarDialogoExtraerTarjeta(Global.panel);
			}
		}
	};

	/**
	 * Botón base de los paneles de servicio
	 */
	class BotonServicio extends MiBoton {

		/**
		 * Descriptions per language. The spacer button never reads them; the other two buttons set
		 * them in their constructors.
		 */
		InfoServicio info;

		public BotonServicio() {
			setFocusable(false);
		}

		/**
		 * Aplica la fuente, el texto con formato y el tamaño común de botón
		 */
		public void ajusta() {

			// Every service button gets the same size, dimBoton, so ajustarBotones must have
			// computed it first.
			setFont(fuenteBoton);
			setText(info.getDescripcionConFormato());
			setSize(dimBoton.width, dimBoton.height);
			setMargin(new Insets(4, 8, 4, 8));

		}

		public void cambiaTexto() {
			// The fonts are compared by reference, so the font is set again only when fuenteBoton
			// is a different object.
			if (fuenteBoton != getFont()) {
				setFont(fuenteBoton);
			}
			setText(info.getDescripcionConFormato());
		}
	}

	/**
	 * Botón sin aspecto
	 */
	class BotonHueco extends BotonServicio {

		/**
		 * A spacer button. It keeps its slot and size in the page but paints nothing and has no
		 * listener, so pressing it does nothing.
		 */
		BotonHueco() {
			super();
		}

		@Override
		public void paint(Graphics g) {
			// Do nothing
		}

		@Override
		public void ajusta() {

			setSize(dimBoton.width, dimBoton.height);
			setMargin(new Insets(4, 8, 4, 8));

		}

		@Override
		public void cambiaTexto() {
			// Do nothing
		}

	}

	class BotonCola extends BotonServicio {

		/**
		 * Queue code copied from the service, which botonPulsado uses to start the selection.
		 */
		String cola = ""; // código de cola

		public BotonCola(InfoServicio info) {
			super();

			this.info = info;
			cola = info.cola;

			addActionListener(botonPulsado);
		}
	}

	class BotonMenu extends BotonServicio {

		/**
		 * Plain text per language, sized to the number of languages when the button is created.
		 */
		String[] textos = new String[Global.gestorIdiomas.numeroIdiomas];
		String nombrePanel;// solo lo necesito para el paso a BotonServicio
		PanelBotones miPanel;
		SubMenu miMenu;

		public BotonMenu(SubMenu menu) {
			super();
			nombrePanel = Global.limpiaHtml(menu.nombre); // defino primer nombre
			// The menu's name, without HTML, is both the panel name and the seed description.
			// menu.nombres must hold an entry for every language.
			info = new InfoServicio(nombrePanel);
			for (int i = 0; i < textos.length; i++)
			{
				setDescripcion(menu.nombres[i], i);
			}
			miMenu = menu;
			// The submenu's pages must already exist, which preparaPaneles_2 ensures by creating
			// every page before any button.
			miPanel = menu.paneles[0];// primer panel del submenú
			addActionListener(menuPulsado);
		}

		/**
		 * Lo utilizo para asignar un nombre al panel asociado al submenu
		 *
		 * @return
		 */
		public String subPanel() {
			return textos[Global.gestorIdiomas.idiomaActivo()];
		}

		public void setDescripcion(String texto, int idioma) {
			textos[idioma] = Global.limpiaHtml(texto);
			String desc;
			// Text that already starts with <html> is used as is. Plain text is centred and gets a
			// right-pointing arrow to mark a submenu.
			if (texto.toLowerCase().startsWith("<html>")) {
				desc = texto;
			} else {
				desc = "<html><center>" + texto + "  \u25BA</center></html>";
			}
			info.setDescripcion(desc, idioma);
		}

		@Override
		public void cambiaTexto() {
			super.cambiaTexto();
			// A language change also retitles every page of the submenu with the plain text for
			// the new language.
			for (PanelBotones panel : miMenu.paneles) {
				panel.cambiaTitulo(textos[Global.gestorIdiomas.idiomaActivo()]);
			}
		}
	}

	class BotonIdioma extends MiBoton {

		int idioma;

		public BotonIdioma(String texto, int numIdioma, Font fuente) {
			setFont(fuente);
			setPreferredSize(dimBotonIdioma);
			setHorizontalAlignment(SwingConstants.LEFT);
			setText(arreglaTexto(texto));
			setForeground(Color.BLUE);
			setFocusable(false);
			setOpaque(false);
			//Cargar bandera
			if (Global.gestorIdiomas.banderas[numIdioma] != null) {
				setIcon(Global.gestorIdiomas.banderas[numIdioma]);
			}
			idioma = numIdioma;
			addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					Global.mainForm.resetSalvaPantalla();
					cambiarIdioma(idioma);
				}
			});
		}

		String arreglaTexto(String txt) {
			// Capitalises the first letter and lowercases the rest: "ESPAÑOL" becomes "Español".
			// The text needs at least one character.
			return txt.substring(0, 1).toUpperCase() + txt.substring(1).toLowerCase();
		}
	}

	/**
	 * Runs on every mouse move or key press over the frame: it restarts the screensaver countdown
	 * and the return timer.
	 */
	void resetTimers() {
		Global.mainForm.resetSalvaPantalla();
		timerVueltaPanelPrincipal.restart();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		jButton5 = new JButton();
		panelSuperior = new javax.swing.JPanel();
		iconoAeat = new javax.swing.JLabel();
		rotulo = new javax.swing.JLabel();
		reloj = new SmoothLabel();
		panelCitaPrevia = new javax.swing.JPanel();
		btCitaPrevia = new MiBoton();
		lbIconoDNIe = new javax.swing.JLabel();
		panelBotones = new javax.swing.JPanel();
		panelInferior = new JPanel();
		botonMas = new MiBoton();
		botonAyuda = new MiBoton();
		panelIdiomas = new javax.swing.JPanel();

		jButton5.setText("jButton2");

		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("Autoservicio ATENEO");
		setUndecorated(true);
		addComponentListener(new java.awt.event.ComponentAdapter() {
			@Override
			public void componentShown(java.awt.event.ComponentEvent evt) {
				formComponentShown(evt);
			}
		});
		addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			@Override
			public void mouseMoved(java.awt.event.MouseEvent evt) {
				formMouseMoved(evt);
			}
		});
		addKeyListener(new java.awt.event.KeyAdapter() {
			@Override
			public void keyPressed(java.awt.event.KeyEvent evt) {
				formKeyPressed(evt);
			}
		});

		// Absolute positioning is only temporary: preparaPaneles replaces it with the percentage
		// layout, and crearBandas replaces the fixed bounds set here.
		getContentPane().setLayout(null);

		panelSuperior.setBackground(conf.colorPanel);
		panelSuperior.setLayout(null);

		iconoAeat.setIcon(new javax.swing.ImageIcon(getClass().getResource("/recursos/ateneo32x32.gif"))); // NOI18N
		iconoAeat.setDoubleBuffered(true);
		iconoAeat.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				iconoAeatMouseClicked(evt);
			}
		});
		panelSuperior.add(iconoAeat);
		iconoAeat.setBounds(0, 0, 60, 40);

		rotulo.setHorizontalAlignment(SwingConstants.LEFT);
		rotulo.setText("Agencia Tributaria. Atención al ciudadano");
		panelSuperior.add(rotulo);
		rotulo.setBounds(70, 10, 1000, 45);

		reloj.setFont(new java.awt.Font("Lucida Console", 1, 18));
		reloj.setHorizontalAlignment(SwingConstants.CENTER);
		panelSuperior.add(reloj);
		reloj.setBounds(600, 10, 70, 30);

		getContentPane().add(panelSuperior);
		panelSuperior.setBounds(0, 0, 670, 40);

		panelCitaPrevia.setBackground(conf.colorPanel);
		panelCitaPrevia.setLayout(null);

		btCitaPrevia.setForeground(new java.awt.Color(255, 0, 51));
		btCitaPrevia.setText("Si tiene CITA CONCERTADA pulse aquí");
		btCitaPrevia.setFocusable(false);
		btCitaPrevia.setMargin(new java.awt.Insets(2, 12, 2, 12));
		btCitaPrevia.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btCitaPreviaActionPerformed(evt);
			}
		});
		panelCitaPrevia.add(btCitaPrevia);
		btCitaPrevia.setBounds(208, 12, 214, 32);

		lbIconoDNIe.setHorizontalAlignment(SwingConstants.RIGHT);
		lbIconoDNIe.setVerticalAlignment(SwingConstants.TOP);
		lbIconoDNIe.setFocusable(false);
		lbIconoDNIe.setHorizontalTextPosition(SwingConstants.LEFT);
		lbIconoDNIe.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override
			public void mouseReleased(java.awt.event.MouseEvent evt) {
				lbDniePresionada(evt);
			}
		});
		panelCitaPrevia.add(lbIconoDNIe);
		lbIconoDNIe.setBounds(450, 0, 170, 50);

		getContentPane().add(panelCitaPrevia);
		panelCitaPrevia.setBounds(8, 48, 623, 52);

		panelBotones.setBackground(conf.colorPanel);
		panelBotones.setName("panelBotones"); // NOI18N
		// cambiarPanel casts this layout to CardLayout, so panelBotones must keep it.
		panelBotones.setLayout(new java.awt.CardLayout());
		getContentPane().add(panelBotones);
		panelBotones.setBounds(0, 108, 670, 276);

		panelInferior.setBackground(conf.colorPanel);
		panelInferior.setLayout(null);

		botonMas.setFocusable(false);
		botonMas.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				botonMasActionPerformed(evt);
			}
		});
		panelInferior.add(botonMas);
		botonMas.setBounds(590, 10, 70, 20);

		botonAyuda.setForeground(new java.awt.Color(255, 0, 0));
		botonAyuda.setIcon(new javax.swing.ImageIcon(getClass().getResource("/recursos/help.gif"))); // NOI18N
		botonAyuda.setText(" Ayuda");
		botonAyuda.setDebugGraphicsOptions(javax.swing.DebugGraphics.NONE_OPTION);
		botonAyuda.setFocusable(false);
		botonAyuda.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				botonAyudaActionPerformed(evt);
			}
		});
		panelInferior.add(botonAyuda);
		botonAyuda.setBounds(10, 10, 103, 41);

		panelIdiomas.setBackground(conf.colorPanel);
		panelIdiomas.setLayout(new java.awt.FlowLayout(FlowLayout.LEFT, 5, 2));
		panelInferior.add(panelIdiomas);
		panelIdiomas.setBounds(170, 0, 380, 30);

		getContentPane().add(panelInferior);
		panelInferior.setBounds(2, 384, 670, 40);

		pack();
	}// </editor-fold>                        

	private void btCitaPreviaActionPerformed(java.awt.event.ActionEvent evt) {
		pulsadoCitaPrevia();
	}

	private void formComponentShown(java.awt.event.ComponentEvent evt) {
	}

	private void formKeyPressed(java.awt.event.KeyEvent evt) {
		resetTimers();
	}

	private void formMouseMoved(java.awt.event.MouseEvent evt) {
		resetTimers();
	}

	private void iconoAeatMouseClicked(java.awt.event.MouseEvent evt) {
		// A triple click on the top-left logo is the hidden way to reach the PIN dialog that
		// closes the application.
		if (evt.getClickCount() == 3) {
			pedirPin(false);
		}
	}

	private void botonAyudaActionPerformed(java.awt.event.ActionEvent evt) {
		PulsadoAyuda();
	}

	private void botonMasActionPerformed(java.awt.event.ActionEvent evt) {
		pulsadoBotonMas();
	}

	private void lbDniePresionada(java.awt.event.MouseEvent evt) {
	}

	// Variables declaration - do not modify                     
	private javax.swing.JButton botonAyuda;
	private javax.swing.JButton botonMas;
	private javax.swing.JButton btCitaPrevia;
	private javax.swing.JLabel iconoAeat;
	private javax.swing.JButton jButton5;
	private javax.swing.JLabel lbIconoDNIe;
	private javax.swing.JPanel panelBotones;
	private javax.swing.JPanel panelCitaPrevia;
	private javax.swing.JPanel panelIdiomas;
	private JPanel panelInferior;
	private javax.swing.JPanel panelSuperior;
	private javax.swing.JLabel reloj;
	private javax.swing.JLabel rotulo;
	// End of variables declaration                   

}
