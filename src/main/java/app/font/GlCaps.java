/*
 * Two global boolean flags with no logic; both start false.
 */
package app.font;

public final class GlCaps {
	public static boolean flagSecond;
	public static boolean flagFirst;
}
