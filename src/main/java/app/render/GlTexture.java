/*
 * Records one GL texture name with its size rounded up to powers of two, a format tag, a mipmap
 * flag and u/v scales derived from those sizes; TextureManager creates these on upload and
 * multiplies the scales with sprite pixel offsets.
 */
package app.render;

import app.util.EvtaNex;

public final class GlTexture
{
	
    public int glName;
    public short pow2Width;
    public short pow2Height;
    public int format;
    public int uScale, vScale;

    public boolean mipmapped = false;

    public GlTexture(int glName, short width, short height)
    {
        // Get POT texture sizes
        this.glName = glName;
        this.pow2Width = nextPowerOfTwo(width);
        this.pow2Height = nextPowerOfTwo(height);

        // Compute scale
        this.uScale = EvtaNex.divFixed(0x10000, this.pow2Width << 16);
        this.vScale = EvtaNex.divFixed(0x10000, this.pow2Height << 16);
    }

    /// <summary>
    /// Rounds up to the next power of two
    /// </summary>
    public static short nextPowerOfTwo(short v)
    {
        // Example: 100 becomes 99, the shifts fill it to 127, and the increment gives 128; 64
        // stays 64.
        v--;
        v = (short) (v | (v >> 1));
        v = (short) (v | (v >> 2));
        v = (short) (v | (v >> 4));
        v = (short) (v | (v >> 8));
        v = (short) (v | (v >> 16));
        v++;

        return v;
    }
}
