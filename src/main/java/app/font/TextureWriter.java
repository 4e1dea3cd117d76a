/*
 * Forwards an entry index and encoded image bytes to Effects.updateTexture.
 */
package app.font;

public final class TextureWriter {
	public static void writeData(int index, byte[] data) {
		Effects.updateTexture(index, data, true);
	}
}
