/*
 * Keeps two parallel static arrays, both created empty.
 */
package app.input;

public final class TextureData {
	private static int[] slots = new int[0];
	private static boolean[] used = new boolean[0];

	public static void reset() {
	}
}
