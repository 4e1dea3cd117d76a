package app.font;

public final class GlyphMetrics {
    /**
     * Starts at -1; every other field starts at zero.
     */
    public int pageIndex = -1;
    public int dataOffset;
    public int bitOffset;
    public int sizeBits;
    public short id;
    public short width;
    public short height;
    public short advance;
    public short bearingX;
    public short bearingY;
    public short xOffset;
    public short yOffset;

    public GlyphMetrics() {
    }
}
