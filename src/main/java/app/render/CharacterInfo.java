package app.render;

/**
 * A sprite: its texture, its place in that texture (xOffset, yOffset, width, height), its drawing
 * offset (left, top) and packed transform bits. u0 starts at -1 until the 16.16 texture
 * coordinates u0, v0, u1 and v1 are computed.
 */
public final class CharacterInfo {
    public int u0 = -1;
    public short textureId;
    public int u1;
    public int v1;
    public int v0;
    public short top;
    public short left;
    public short width;
    public short height;
    public short xOffset;
    public short yOffset;
    public short transform;
}
