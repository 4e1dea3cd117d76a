package synth.song;

/**
 * Cached by loadTracks; createPlayer shows what each field holds, whatever its name.
 */
public final class TrackHeader {

    public int length;
    public short startTick;
    public boolean hasLoop;
    public short[] loopData;
    public int channelCount;
    public short instrument;
    public short flags;

    public TrackHeader() {
    }
}
