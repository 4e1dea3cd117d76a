/*
 * Holds three Timelines, each stopped and rewound with seek(0), plus a mask for each body. The
 * mask is 2 where that body's bit is set in PlayerData.$inverseKey and 0 elsewhere, so bits 1 and
 * 3 give masks 0, 2, 0, 2.
 */
package app.movement.model;

import app.animation2.PlayerData;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;

public final class TileFlags {
    public Vec2[] bodies;
    public int[] masks;
    public Timeline leftFlags;
    public Timeline rightFlags;
    public Timeline topFlags;

    public TileFlags(Vec2[] positions) {
        this.bodies = positions;
        this.masks = new int[this.bodies.length];
        this.leftFlags = Timeline.load((short) 12865);
        this.rightFlags = Timeline.load((short) 12866);
        this.topFlags = Timeline.load((short) 12867);
        this.leftFlags.stopEffects();
        this.rightFlags.stopEffects();
        this.topFlags.stopEffects();
        this.leftFlags.seek(0);
        this.rightFlags.seek(0);
        this.topFlags.seek(0);
        for (int i = 0; i < this.bodies.length; i++) {
            if ((((short) (1 << i)) & PlayerData.$inverseKey) != 0) {
                this.masks[i] = 2;
            }
        }
    }
}
