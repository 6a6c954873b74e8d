package com.zennofen.maoxian4wudi;

/**
 * Debug switches. DEBUG_PERFORMACE holds the render thread to about 20 frames a second.
 */
public final class Debug {
	public static final boolean DEBUG_PERFORMACE = false;
}
