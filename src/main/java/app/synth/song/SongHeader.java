/*
 * Song data cached by SongPlayer.load and read back by SongPlayer.create.
 */
package app.synth.song;

public final class SongHeader {
    public int channelCount;
    public short songId;
    public short length;
    public boolean hasLoop;
    public int loopOffset;
    public short eventCount;
    public short[] events;
}
