/*
 * Holds one compile-time flag, set to false, for debug-only paths.
 */
package es.fentavex.hydra;

public class Hydra {
	public static final boolean DEBUG = false;
}
