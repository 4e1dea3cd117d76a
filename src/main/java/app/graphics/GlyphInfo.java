/*
 * Plain mutable record of one glyph's texture, coordinate, size and offset fields.
 */
package app.graphics;

public final class GlyphInfo
{
	public short textureId;
	public int   u1;
	public short width;
	public int   v0;
	public short height;
	public int   v1;
	public short transform;
	public short xOffset;
	public short yOffset;
	public short left;
	public short top;
	/**
	 * Only field that does not start at zero.
	 */
	public int   u0 = -1;
}
