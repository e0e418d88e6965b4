/*
 * Defines seven int constants, numbered consecutively from 0x7f0c0000 to 0x7f0c0006 in declaration
 * order, with one value each.
 */
package app.resources;

public final class RawResources {

	public static final int automatic = 0x7f0c0000;
	public static final int bulma_min = 0x7f0c0001;
	public static final int dark_colors = 0x7f0c0002;
	public static final int feed_detail = 0x7f0c0003;
	public static final int lights_colors = 0x7f0c0004;
	public static final int rich_text = 0x7f0c0005;
	public static final int vue_min = 0x7f0c0006;

}
