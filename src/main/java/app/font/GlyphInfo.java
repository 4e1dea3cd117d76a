/*
 * Describes one GL texture: its id, its power-of-two padded size, its format and the per-pixel UV
 * scales that Effects multiplies pixel offsets by to get texture coordinates.
 */
package app.font;

import app.mathutil.EvtaNex;

public final class GlyphInfo {
	public short paddedWidth;
	public short paddedHeight;
	public int glId;
	public int format;
	public boolean repeating = false;
	public int scaleU;
	public int scaleV;

	public GlyphInfo(int glId, short width, short height) {
		this.glId = glId;
		this.paddedWidth = nextPowerOfTwo(width);
		this.paddedHeight = nextPowerOfTwo(height);
		this.scaleU = EvtaNex.fixedDiv(65536, this.paddedWidth << 16);
		this.scaleV = EvtaNex.fixedDiv(65536, this.paddedHeight << 16);
	}

	// rounds up to the next power of two by smearing the highest set bit downwards
	public static short nextPowerOfTwo(short value) {
		// Example: 100 becomes 99, smears to 127 and returns 128; 64 stays 64; 0 returns 0. Inputs
		// above 16384 overflow the short and return a negative value.
		--value;
		value = (short) (value | value >> 1);
		value = (short) (value | value >> 2);
		value = (short) (value | value >> 4);
		value = (short) (value | value >> 8);
		value = (short) (value | value >> 16);
		++value;
		return value;
	}
}
