/*
 * Lays out the children in one row or column, each getting a share of the container's inner length
 * given by its percentage constraint; a child added without a constraint gets zero size. The gaps
 * between children are taken off the length first, so the percentages apply to what remains, and
 * each child fills the whole cross dimension.
 */
package gestor.utiles;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;

/**
 * Coloca los componentes uno tras otro (eje 0 de izquierda a derecha, eje 1 de arriba abajo),
 * cada uno con el porcentaje del contenedor que se le dio con addLayoutComponent, p.e. "9%".
 */
public class PercentLayout implements LayoutManager2 {

	/**
	 * 1 stacks the children top to bottom; any other value places them left to right.
	 */
	int eje;
	int separacion;
	HashMap<Component, Float> porcentajes = new HashMap<Component, Float>();

	public PercentLayout(int eje, int separacion) {
		this.eje = eje;
		this.separacion = separacion;
	}

	@Override
	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints != null) {
			// Accepts "9%" or "9"; text that is not a number throws NumberFormatException.
			String s = constraints.toString().trim().replace("%", "");
			porcentajes.put(comp, Float.parseFloat(s));
		}
	}

	@Override
	public void addLayoutComponent(String name, Component comp) {
		// The name string is used as the percentage constraint.
		addLayoutComponent(comp, name);
	}

	@Override
	public void removeLayoutComponent(Component comp) {
		porcentajes.remove(comp);
	}

	@Override
	public void layoutContainer(Container padre) {
		Insets in = padre.getInsets();
		int ancho = padre.getWidth() - in.left - in.right;
		int alto = padre.getHeight() - in.top - in.bottom;
		Component[] hijos = padre.getComponents();
		// Example: height 500, three children and gap 10 leave 480, so a 25% child gets 120.
		int longitud = (eje == 1 ? alto : ancho) - separacion * Math.max(0, hijos.length - 1);
		int pos = 0;
		for (Component c : hijos) {
			Float p = porcentajes.get(c);
			int tam = p == null ? 0 : Math.round(longitud * p / 100f);
			if (eje == 1) {
				c.setBounds(in.left, in.top + pos, ancho, tam);
			} else {
				c.setBounds(in.left + pos, in.top, tam, alto);
			}
			pos += tam + separacion;
		}
	}

	@Override
	public Dimension preferredLayoutSize(Container padre) {
		// Prefers whatever size the container already has.
		return padre.getSize();
	}

	@Override
	public Dimension minimumLayoutSize(Container padre) {
		return new Dimension(0, 0);
	}

	@Override
	public Dimension maximumLayoutSize(Container padre) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	@Override
	public float getLayoutAlignmentX(Container padre) {
		return 0.5f;
	}

	@Override
	public float getLayoutAlignmentY(Container padre) {
		return 0.5f;
	}

	@Override
	public void invalidateLayout(Container padre) {
	}
}
