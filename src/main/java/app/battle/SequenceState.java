package app.battle;

import app.game.play.motion.Vec2;
import app.util.EvtaNex;

/**
 * State of a multi-point sprite sequence: point positions, per-point
 * directions and values, and a few flags.
 */
public final class SequenceState {
    /**
     * Taken from values.length. valueAt and sampleAt check against it, while shift walks the
     * xPositions array.
     */
    public int length;
    int[] xPositions;
    int[] yPositions;
    private int[] baseX;
    private int[] baseY;
    private int[] values;
    /**
     * Holds the delta of the last shift, not an absolute position.
     */
    public Vec2 position;
    public boolean looping;
    private boolean mirrored;
    public boolean active;
    public boolean changed;
    private Vec2 velocity;
    EnvelopeState envelope;
    private Vec2 acceleration;

    public SequenceState(int[] xPositions, int[] yPositions, int[] baseX, int[] baseY, int[] values, boolean looping, boolean mirrored) {
        this.length = values.length;
        // The arrays are stored as given, so shift also changes the caller's arrays.
        this.xPositions = xPositions;
        this.yPositions = yPositions;
        this.baseX = baseX;
        this.baseY = baseY;
        this.values = values;
        this.position = new Vec2();
        this.looping = looping;
        this.mirrored = mirrored;
        this.active = true;
        this.changed = false;
        this.velocity = new Vec2();
        this.envelope = new EnvelopeState();
        this.acceleration = new Vec2();
    }

    // value at index i, or 0 when out of range.
    public final int valueAt(int i) {
        if (i >= 0 && i < this.length) {
            return this.values[i];
        }
        return 0;
    }

    // moves all points by a delta and records that delta.
    public final void shift(int dx, int dy) {
        for (int i = 0; i < this.xPositions.length; ++i) {
            this.xPositions[i] = this.xPositions[i] + dx;
            this.yPositions[i] = this.yPositions[i] + dy;
        }
        // Overwritten on each call, not added up.
        this.position.x = dx;
        this.position.y = dy;
    }

    // computes a point offset from the point at index t.
    public final void sampleAt(int t, int phase, int normal, Vec2 out) {
        // An index outside 0..length-1 leaves out unchanged.
        if (t >= 0 && t < this.length) {
            if (t == 0) {
                // first index: offset from point 1
                out.x = this.xPositions[1] - normal + phase;
                out.y = this.yPositions[1];
            } else if (t == this.length - 1) {
                // last index: offset from the last point
                out.x = this.xPositions[this.length - 1] + phase;
                out.y = this.yPositions[this.length - 1];
            } else {
                // inner points: offset along the point's base direction
                out.x = this.xPositions[t] + EvtaNex.mulFixed(phase, this.baseX[t]);
                out.y = this.yPositions[t] + EvtaNex.mulFixed(phase, this.baseY[t]);
            }
        }
    }
}
