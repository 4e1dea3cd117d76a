/*
 * Holds a route's control points in parallel x and y arrays, plus per-point amplitudes and values.
 * Effects move the whole route through shift, which also records the last delta. pointAt derives a
 * position from a point index and a fraction. The public flags closed, visible and triggered are
 * read or set by the effects and behaviors here.
 */
package app.map.tiles;

import app.game.logic.state.Vec2;
import app.mathutil.EvtaNex;

public final class PathTrack {
    public int count;
    int[] xPositions;
    int[] yPositions;
    private int[] xAmplitudes;
    private int[] yAmplitudes;
    private int[] values;
    public Vec2 lastDelta;
    public boolean closed;
    private boolean smooth;
    public boolean visible;
    public boolean triggered;
    private Vec2 scratchPoint;
    Keyframe state;
    private Vec2 spare;

    public PathTrack(int[] xPositions, int[] yPositions, int[] xAmplitudes, int[] yAmplitudes, int[] values, boolean closed, boolean smooth) {
        // count comes from values, so valueAt and pointAt are bounded by it rather than by the
        // position arrays.
        this.count = values.length;
        this.xPositions = xPositions;
        this.yPositions = yPositions;
        this.xAmplitudes = xAmplitudes;
        this.yAmplitudes = yAmplitudes;
        this.values = values;
        this.lastDelta = new Vec2();
        this.closed = closed;
        this.smooth = smooth;
        this.visible = true;
        this.triggered = false;
        this.scratchPoint = new Vec2();
        this.state = new Keyframe();
        this.spare = new Vec2();
    }

    public final int valueAt(int index) {
        // Indices outside 0..count-1 give 0 instead of throwing.
        return (index >= 0 && index < this.count) ? this.values[index] : 0;
    }

    public final void shift(int dx, int dy) {
        // The loop runs over the length of xPositions, so yPositions must be at least as long.
        for (int i = 0; i < this.xPositions.length; i++) {
            this.xPositions[i] += dx;
            this.yPositions[i] += dy;
        }

        this.lastDelta.vecX = dx;
        this.lastDelta.vecY = dy;
    }

    public final void pointAt(int index, int fraction, int offset, Vec2 out) {
        // An index outside 0..count-1 leaves out unchanged. Index 0 reads point 1 moved left by
        // offset, and both end cases add fraction straight to x; inner points add fraction scaled
        // through fixedMul by their own amplitudes.
        if (index >= 0 && index < this.count) {
            if (index == 0) {
                out.vecX = this.xPositions[1] - offset + fraction;
                out.vecY = this.yPositions[1];
            } else if (index == this.count - 1) {
                out.vecX = this.xPositions[this.count - 1] + fraction;
                out.vecY = this.yPositions[this.count - 1];
            } else {
                out.vecX = this.xPositions[index] + EvtaNex.fixedMul(fraction, this.xAmplitudes[index]);
                out.vecY = this.yPositions[index] + EvtaNex.fixedMul(fraction, this.yAmplitudes[index]);
            }
        }
    }
}
