package app.graphics;

public final class GlyphInfo
{
	/**
	 * Field widths differ; storing an int into a short field needs a cast and wraps past 32767.
	 */
	public short cellX;
	public int   cellY;
	public short cellWidth;
	public int   cellHeight;
	public short cellStride;
	public int   originX;
	public short originY;
	public short leftBearing;
	public short rightBearing;
	public short advanceHint;
	public short kerningHint;
	public int   lastGlyph = -1;
}
