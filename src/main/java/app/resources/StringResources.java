/*
 * Defines four int constants, 0x7f0a0000 to 0x7f0a0003, consecutive in declaration order.
 */
package app.resources;

public final class StringResources {

	public static final int app = 0x7f0a0000;
	public static final int incidence = 0x7f0a0001;
	public static final int incidences = 0x7f0a0002;
	public static final int map = 0x7f0a0003;

}
