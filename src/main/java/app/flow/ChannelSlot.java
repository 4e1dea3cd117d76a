/*
 * Holds a track reference with an offset and a position; clear resets all three to null and zero.
 */
package app.flow;

public final class ChannelSlot {
    public ChannelTrack track = null;
    public int offset = 0;
    public int position = 0;

    public final void clear() {
        this.track = null;
        this.offset = 0;
        this.position = 0;
    }
}
