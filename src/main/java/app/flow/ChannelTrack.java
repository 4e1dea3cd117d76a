/*
 * Stores a path of points with per-point amplitudes and values, plus the active, looping and
 * tickReady flags that effects read. Effects move the whole path with shift and read a point's
 * offset position with computePosition, which writes into a Vec2 the caller supplies.
 */
package app.flow;

import app.evtanex.EvtaNex;
import app.minigame.physics.Vec2;

public final class ChannelTrack {
    public int length;
    int[] xPositions;
    int[] yPositions;
    private int[] amplitudeX;
    private int[] amplitudeY;
    private int[] values;
    public Vec2 lastDelta;
    public boolean looping;
    private boolean wrapping;
    public boolean active;
    public boolean tickReady;
    private Vec2 tempDelta;
    EnvelopeState state;
    private Vec2 workDelta;

    public ChannelTrack(int[] xPositions, int[] yPositions, int[] amplitudeX, int[] amplitudeY, int[] values, boolean looping, boolean wrapping) {
        this.length = values.length;
        this.xPositions = xPositions;
        this.yPositions = yPositions;
        this.amplitudeX = amplitudeX;
        this.amplitudeY = amplitudeY;
        this.values = values;
        this.lastDelta = new Vec2();
        this.looping = looping;
        this.wrapping = wrapping;
        this.active = true;
        this.tickReady = false;
        this.tempDelta = new Vec2();
        this.state = new EnvelopeState();
        this.workDelta = new Vec2();
    }

    public final int valueAt(int index) {
        // Out-of-range indexes, including negative ones, read as 0 instead of throwing.
        return index >= 0 && index < this.length ? this.values[index] : 0;
    }

    public final void shift(int dx, int dy) {
        // Loops over xPositions.length, so yPositions must be at least as long.
        for (int i = 0; i < this.xPositions.length; i++) {
            this.xPositions[i] += dx;
            this.yPositions[i] += dy;
        }
        // lastDelta keeps only the latest shift, not a running total.
        this.lastDelta.x = dx;
        this.lastDelta.y = dy;
    }

    public final void computePosition(int index, int progress, int offset, Vec2 out) {
        // An out-of-range index leaves out untouched, so the caller sees its previous contents.
        if (index >= 0 && index < this.length) {
            if (index == 0) {
                // The first index reads point 1, not point 0, so the path needs at least two
                // points; offset is subtracted and progress is added unscaled.
                out.x = this.xPositions[1] - offset + progress;
                out.y = this.yPositions[1];
            } else if (index == this.length - 1) {
                out.x = this.xPositions[this.length - 1] + progress;
                out.y = this.yPositions[this.length - 1];
            } else {
                // Interior points scale progress by the point's own amplitude on each axis through
                // EvtaNex.mul.
                out.x = this.xPositions[index] + EvtaNex.mul(progress, this.amplitudeX[index]);
                out.y = this.yPositions[index] + EvtaNex.mul(progress, this.amplitudeY[index]);
            }
        }
    }
}
