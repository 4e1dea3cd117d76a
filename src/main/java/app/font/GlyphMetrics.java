/*
 * Mutable record of one glyph's texture coordinates, size, transform, bearing and offsets; u0
 * starts at -1.
 */
package app.font;

public final class GlyphMetrics {
    public int u0 = -1;
    public int u1;
    public int v0;
    public int v1;
    public short id;
    public short width;
    public short height;
    public short transform;
    public short bearingX;
    public short bearingY;
    public short xOffset;
    public short yOffset;

    public GlyphMetrics() {
    }
}
