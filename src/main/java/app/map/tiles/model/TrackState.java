/*
 * Holds per-point limits copied from initial, which must be at least as long as points, along with
 * zeroed elapsed and started counters. It also keeps shared step and group indices, a pause flag
 * and one timeline loaded from id 12850. The constructor stops that timeline's effects and seeks
 * it to 0.
 */
package app.map.tiles.model;

import app.animation2.Timeline;
import app.game.logic.state.Vec2;

public final class TrackState {
    public Vec2[] points;
    public int[] counts;
    public int[] offsets;
    public int[] limits;
    public int[] elapsed;
    public int[] started;
    public int stepIndex;
    public int groupIndex;
    public Timeline timeline;
    public boolean paused;

    public TrackState(Vec2[] points, int[] initial, int[] counts, int[] offsets) {
        this.points = points;
        this.counts = counts;
        this.offsets = offsets;
        this.limits = new int[this.points.length];
        this.elapsed = new int[this.points.length];
        this.started = new int[this.points.length];
        for (int i = 0; i < this.points.length; i++) {
            this.limits[i] = initial[i];
            this.elapsed[i] = 0;
            this.started[i] = 0;
        }
        this.stepIndex = 0;
        this.groupIndex = 0;
        this.timeline = Timeline.load((short) 12850);
        this.timeline.stopEffects();
        this.timeline.seek(0);
        this.paused = false;
    }
}
