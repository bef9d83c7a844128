/*
 * Tests that PercentLayout splits the panel's length along one axis by each child's percentage,
 * leaving a gap between children.
 */
package gestor.utiles;

import static org.junit.Assert.*;

import java.awt.Rectangle;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.junit.Test;

/** Reparto por porcentajes a lo largo de un eje, con separación. */
public class PercentLayoutTest {

	@Test
	public void ejeVerticalConHijosRegistradosAntesDeSetLayout() {
		JPanel p = new JPanel(null);
		JLabel a = new JLabel(), b = new JLabel(), c = new JLabel(), d = new JLabel();
		p.add(a);
		p.add(b);
		p.add(c);
		p.add(d);
		PercentLayout l = new PercentLayout(1, 0);
		l.addLayoutComponent(a, "9%");
		l.addLayoutComponent(b, "6%");
		l.addLayoutComponent(c, "76%");
		l.addLayoutComponent(d, " 9% ");
		p.setLayout(l);
		p.setSize(1000, 500);
		p.doLayout();
		// 500 pixels high: 9%, 6%, 76% and 9% give 45, 30, 380 and 45, stacked at 0, 45, 75 and
		// 455. The spaces around " 9% " are ignored.
		assertEquals(new Rectangle(0, 0, 1000, 45), a.getBounds());
		assertEquals(new Rectangle(0, 45, 1000, 30), b.getBounds());
		assertEquals(new Rectangle(0, 75, 1000, 380), c.getBounds());
		assertEquals(new Rectangle(0, 455, 1000, 45), d.getBounds());
	}

	@Test
	public void ejeHorizontalConSeparacionYHijoSinPorcentaje() {
		JPanel p = new JPanel(new PercentLayout(0, 10));
		JLabel a = new JLabel(), b = new JLabel(), sin = new JLabel(), c = new JLabel();
		p.add(a, "20%");
		p.add(b, "30%");
		p.add(sin);
		p.add(c, "50%");
		p.setSize(630, 100);
		p.doLayout();
		// 630 menos tres separaciones de 10 deja 600 para repartir.
		assertEquals(new Rectangle(0, 0, 120, 100), a.getBounds());
		assertEquals(new Rectangle(130, 0, 180, 100), b.getBounds());
		// The child without a percentage gets width 0 but still takes a gap. After 120 plus 10 and
		// 180 plus 10, it sits at 320, and c starts 10 further on.
		assertEquals(new Rectangle(320, 0, 0, 100), sin.getBounds());
		assertEquals(new Rectangle(330, 0, 300, 100), c.getBounds());
	}
}
