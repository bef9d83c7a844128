/*
 * Lays out a panel's buttons in rows, using fixed tables indexed by button count. Each table entry
 * gives the number of buttons per row. distribuir centres the rows vertically and the buttons in
 * each row horizontally, leaving equal gaps between them.
 */
package gestor;

import java.awt.Rectangle;

import javax.swing.JButton;

public class DistribuidorBotones {
	/**
	 * The index is the button count and each entry's row sizes add up to it, so 7 gives {2,2,2,1}.
	 * Index 0 is null.
	 */
	public final static int [][] distribuciones = new int [][] {
			null,
			{1},
			{1,1},
			{2,1},
			{2,2},
			{2,2,1},
			{2,2,2},
			{2,2,2,1},
			{2,2,2,2},
			{3,3,3},
			{3,3,3,1},
			{3,3,3,2},
			{3,3,3,3},
			{3,3,3,3,1},
			{3,3,3,3,2},
			{3,3,3,3,3},
			{3,3,3,3,3,1},
			{3,3,3,3,3,2},
			{3,3,3,3,3,3}
	};
	//distribuciones para ser usadas cuando se manejan submenus: la fila
	// incompleta va arriba
	public final static int [][] distribucionesBis = new int [][] {
		null,
		{1},
		{1,1},
		{1,2},
		{2,2},
		{1,2,2},
		{2,2,2},
		{1,2,2,2},
		{2,2,2,2},
		{3,3,3},
		{1,3,3,3},
		{2,3,3,3},
		{3,3,3,3},
		{1,3,3,3,3},
		{2,3,3,3,3},
		{3,3,3,3,3},
		{1,3,3,3,3,3},
		{2,3,3,3,3,3},
		{3,3,3,3,3,3}
	};
	/**
	 * The width is ancho/3.5 when the first row has three buttons, else ancho/3. With ancho 1050
	 * and 12 buttons that gives 300. numBotones must be between 1 and 18.
	 */
	public static Rectangle calcularBotones( int numBotones, int ancho ) {
		int[] dist = distribuciones[numBotones];
		int nColumnas = dist[0];
		Rectangle rec = new Rectangle();
		rec.height = Configuracion.instanciaUnica().altoBoton; 
		rec.width = (nColumnas==3)?(int)(ancho/3.5):ancho/3;
		return rec;
	}
	public static void distribuir(PanelBotones panel) {
		if( panel.dimBoton == null ) 
			panel.dimBoton = PanelTactil.dimBoton;
		// -999 marks an unset value, which is then taken from the configuration.
		if( panel.incrBotonMenu == -999 )
			panel.incrBotonMenu = Configuracion.instanciaUnica().incrBotonMenu;
		int n = panel.botones.size();
		if( n == 0 )
			return;
		// Buttons past the 18th are left unplaced.
		if( n > 18 ) { n = 18; }
		int delta = 0;
		if( panel.etiqueta != null ) {
			panel.etiqueta.setSize(panel.getWidth(), 50);
			delta = 50;
		}
		int[] dist;
		if( Configuracion.instanciaUnica().usandoSubmenus && panel.tieneSubMenus ) {
			dist = distribucionesBis[n];
		} else {
			dist = distribuciones[n];
		}
		int nFilas = dist.length;
		int restoVertical = panel.getHeight() - (nFilas * panel.dimBoton.height) - delta;
		// The spare height is split into nFilas+1 equal gaps. With height 800, 4 rows of 90 and no
		// label, each gap is 440/5 = 88.
		int huecoVertical = restoVertical / (nFilas+1);
		int numBoton = 0;
		int altoBoton = panel.dimBoton.height;
		int anchoBoton = panel.dimBoton.width;
		
		for( int f=0 ; f<nFilas ; f++ ) {
			int y = delta + huecoVertical + f * (huecoVertical + altoBoton);
			int restoHorizontal = panel.getWidth() - dist[f] * anchoBoton;
			int huecoHorizontal = restoHorizontal / (dist[f]+1);
			int incrHoriz = panel.incrBotonMenu / 2;
			int incrVerti = panel.incrBotonMenu / 4;
			
			for( int c=0 ; c<dist[f] ; c++ ) {
				int x = huecoHorizontal + c * (huecoHorizontal + anchoBoton);
				JButton boton = panel.botones.get(numBoton++);
				// Menu buttons are shifted left by half and up by a quarter of incrBotonMenu.
				if( boton instanceof PanelTactil.BotonMenu ) {
					boton.setLocation(x-incrHoriz, y-incrVerti);
				} else {
					boton.setLocation(x, y);
				}
			}
		}		
	}
}
