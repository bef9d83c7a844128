/*
 * Stand-in for the outside look and feel library `com.birosoft.liquid` (not on Maven Central).
 * Own code written from its caller (gestor.PanelTactil); only the members it uses. It is the
 * plain Metal look and feel of the JDK under another name; the stipples flag is only stored.
 */
package com.birosoft.liquid;

import javax.swing.plaf.metal.MetalLookAndFeel;

/**
 * Aspecto visual sustituto: Metal del JDK.
 */
public class LiquidLookAndFeel extends MetalLookAndFeel {

	private static final long serialVersionUID = 1L;

	private static boolean stipples = true;

	/** Guarda la opcion de dibujar punteados; este sustituto no la usa al pintar. */
	public static void setStipples(boolean valor) {
		stipples = valor;
	}

	@Override
	public String getName() {
		return "Liquid (Metal stand-in)";
	}

	@Override
	public String getID() {
		return "Liquid";
	}

	@Override
	public String getDescription() {
		return "Stand-in look and feel based on Metal";
	}
}
