/*
 * Describes one loaded slot texture: its GL name, its size rounded up to powers of two,
 * reciprocals Effects uses to turn pixel offsets into texture coordinates, the alpha mode for
 * TextRenderer, and the mipmap flag reloadAll reuses.
 */
package app.graphics;

import app.evtanex.EvtaNex;

public final class GlyphLayout {
    public int glName;
    public short width;
    public short height;
    public int invWidth;
    public int invHeight;
    public int alphaMode;
    public boolean mipmapped=false;

    public GlyphLayout(int glName, short width, short height) {
        this.glName = glName;
        this.width = GlyphLayout.nextPowerOfTwo(width);
        this.height = GlyphLayout.nextPowerOfTwo(height);
        this.invWidth = EvtaNex.div((int)65536, (int)((int)this.width << 16));
        this.invHeight = EvtaNex.div((int)65536, (int)((int)this.height << 16));
    }

    /**
     * Spreads the top set bit of s - 1 into every lower bit, then adds one. 100 becomes 99, then
     * 127, then 128, while exact powers such as 128 stay unchanged. An input of 0 gives 0, and
     * inputs above 16384 overflow the short, so 20000 gives -32768.
     */
    public static short nextPowerOfTwo(short s) {
        short value = (short)(s - 1);
        value = (short)(value | (short)(value >> 1));
        value = (short)(value | (short)(value >> 2));
        value = (short)(value | (short)(value >> 4));
        value = (short)(value | (short)(value >> 8));
        value = (short)(value | (short)(value >> 16));
        return (short)(value + 1);
    }
}
