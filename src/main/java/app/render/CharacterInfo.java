package app.render;

/**
 * Plain glyph record; index starts at -1.
 */
public final class CharacterInfo {
    public int index = -1;
    public short charCode;
    public int offset;
    public int size;
    public int dataOffset;
    public short top;
    public short left;
    public short width;
    public short height;
    public short xOffset;
    public short yOffset;
    public short advance;
}
