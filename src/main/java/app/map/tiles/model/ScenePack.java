/*
 * Bundles points, counts and offsets with seven timelines loaded from consecutive ids 12843 to
 * 12849, plus a cursor that starts at 178. The constructor then stops each timeline's effects and
 * seeks it to 0, so all seven start at position 0.
 */
package app.map.tiles.model;

import app.animation2.Timeline;
import app.game.logic.state.Vec2;

public final class ScenePack {
    public Vec2[] points;
    public int[] counts;
    public int[] offsets;
    public Timeline[] timelines;
    public int cursor;

    public ScenePack(Vec2[] points, int[] counts, int[] offsets) {
        this.points = points;
        this.counts = counts;
        this.offsets = offsets;
        this.timelines = new Timeline[7];
        this.timelines[0] = Timeline.load((short) 12843);
        this.timelines[1] = Timeline.load((short) 12844);
        this.timelines[2] = Timeline.load((short) 12845);
        this.timelines[3] = Timeline.load((short) 12846);
        this.timelines[4] = Timeline.load((short) 12847);
        this.timelines[5] = Timeline.load((short) 12848);
        this.timelines[6] = Timeline.load((short) 12849);
        this.cursor = 178;
        for (int i = 0; i < this.timelines.length; i++) {
            this.timelines[i].stopEffects();
            this.timelines[i].seek(0);
        }
    }
}
