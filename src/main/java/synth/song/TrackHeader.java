package synth.song;

/**
 * A track entry's header and commands, cached by loadTracks for createPlayer.
 */
public final class TrackHeader {

    public int channelCount;
    public short trackId;
    public boolean hasLoop;
    public short[] commandData;
    public int loopStart;
    public short totalLength;
    public short activeCommandCount;

    public TrackHeader() {
    }
}
