package app.economy.widget;

public final class ScreenAnchor {
	// Glyph spacing and base glyph index used by TextQueue.
	static int spacing;
	static int baseIndex;

	/**
	 * Writes the shared statics that TextQueue.drawAll reads for every queued string.
	 */
	public static void configure(int i, int index) {
		spacing = i;
		baseIndex = 444;
	}
}
