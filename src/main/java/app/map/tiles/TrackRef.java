/*
 * Holds a PathTrack with an index and elapsed count; reset clears all three.
 */
package app.map.tiles;

public final class TrackRef {
    public PathTrack track = null;
    public int index = 0;
    public int elapsed = 0;

    public final void reset() {
        this.track = null;
        this.index = 0;
        this.elapsed = 0;
    }
}
