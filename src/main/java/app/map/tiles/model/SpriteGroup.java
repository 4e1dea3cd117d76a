/*
 * Holds per-point state in parallel arrays sized to points: a base timeline loaded from id 12852,
 * an active timeline and range chosen by the point's kind, delays of 1000, and zeroed phases and
 * counters. Kinds 0, 1 and 2 give ranges of 3, 5 and 7 tiles in Q16, with timelines 12853, 12854
 * and 12855. kinds must be at least as long as points and hold only these values, since any other
 * value leaves that active timeline null before its seek. current starts at 0 and selected at -1,
 * outside any point index.
 */
package app.map.tiles.model;

import app.animation2.PhysicsConstants;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;

public final class SpriteGroup {
    public Vec2[] points;
    public Timeline[] baseTimelines;
    public Timeline[] activeTimelines;
    public int[] phases;
    public int[] minDelays;
    public int[] maxDelays;
    public int[] ranges;
    public int[] counters;
    public int current;
    public int selected;

    public SpriteGroup(Vec2[] points, int[] kinds) {
        this.points = points;
        this.baseTimelines = new Timeline[this.points.length];
        this.activeTimelines = new Timeline[this.points.length];
        this.phases = new int[this.points.length];
        this.minDelays = new int[this.points.length];
        this.maxDelays = new int[this.points.length];
        this.ranges = new int[this.points.length];
        this.counters = new int[this.points.length];
        for (int i = 0; i < points.length; i++) {
            this.phases[i] = 0;
            this.minDelays[i] = 1000;
            this.maxDelays[i] = 1000;
            this.baseTimelines[i] = Timeline.load((short) 12852);
            switch (kinds[i]) {
                case 0:
                    this.activeTimelines[i] = Timeline.load((short) 12853);
                    this.ranges[i] = PhysicsConstants.TILE_SIZE_FRACTIONAL * 3;
                    break;
                case 1:
                    this.activeTimelines[i] = Timeline.load((short) 12854);
                    this.ranges[i] = PhysicsConstants.TILE_SIZE_FRACTIONAL * 5;
                    break;
                case 2:
                    this.activeTimelines[i] = Timeline.load((short) 12855);
                    this.ranges[i] = PhysicsConstants.TILE_SIZE_FRACTIONAL * 7;
                    break;
            }
            this.baseTimelines[i].seek(0);
            this.activeTimelines[i].seek(0);

            this.counters[i] = 0;
        }
        this.current = 0;
        this.selected = -1;
    }
}
