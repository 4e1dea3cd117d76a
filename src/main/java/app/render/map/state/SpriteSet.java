/*
 * Bundles sprite positions and frame data with seven Timelines loaded from consecutive resource
 * ids, each reset and rewound to 0 before it is used.
 */
package app.render.map.state;

import app.game.play.Timeline;
import app.game.play.motion.Vec2;

public final class SpriteSet {
    public Vec2[] positions;
    public int[] frameIds;
    public int[] frameCounts;
    public Timeline[] sprites;
    public int speed;

    public SpriteSet(Vec2[] positions, int[] frameIds, int[] frameCounts) {
        this.positions = positions;
        this.frameIds = frameIds;
        this.frameCounts = frameCounts;
        // Fixed at seven to match the loads below; the reset loop walks sprites.length.
        this.sprites = new Timeline[7];

        this.sprites[0] = Timeline.load((short)12843);
        this.sprites[1] = Timeline.load((short)12844);
        this.sprites[2] = Timeline.load((short)12845);
        this.sprites[3] = Timeline.load((short)12846);
        this.sprites[4] = Timeline.load((short)12847);
        this.sprites[5] = Timeline.load((short)12848);
        this.sprites[6] = Timeline.load((short)12849);

        // Set to a fixed value here rather than taken from the inputs.
        this.speed = 178;

        for (int i = 0; i < this.sprites.length; i++) {
            this.sprites[i].reset();
            this.sprites[i].rewind(0);
        }
    }
}
