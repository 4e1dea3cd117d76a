/*
 * Per-cell animation bookkeeping: the constructor copies the initial frame of each cell, zeroes
 * its counter and offset, and prepares one Timeline by resetting it and rewinding it to 0.
 */
package app.render.map.state;

import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class AnimationState {
    public Vec2[] cells;
    public int[] timings;
    public int[] lengths;
    public int[] frames;
    public int[] counters;
    public int[] offsets;
    public int currentFrame;
    public int lastFrame;
    public Timeline sprite;
    public boolean paused;

    public AnimationState(Vec2[] cells, int[] initialFrames, int[] timings, int[] lengths) {
        this.cells = cells;
        this.timings = timings;
        this.lengths = lengths;
        // timings and lengths are kept as the given arrays, while these three are sized to
        // cells.length, so initialFrames must hold at least that many entries.
        this.frames = new int[this.cells.length];
        this.counters = new int[this.cells.length];
        this.offsets = new int[this.cells.length];

        for (int i = 0; i < this.cells.length; i++) {
            this.frames[i] = initialFrames[i];
            this.counters[i] = 0;
            this.offsets[i] = 0;
        }

        this.currentFrame = 0;
        this.lastFrame = 0;

        this.sprite = Timeline.load((short)12850);
        this.sprite.reset();
        this.sprite.rewind(0);

        this.paused = false;
    }
}
