/*
 * Groups a shared array of body positions with three Timelines loaded by fixed ids. The
 * constructor stops the effects of each Timeline and rewinds it with seek(0), and changed starts
 * false.
 */
package app.movement.model;

import app.animation2.Timeline;
import app.game.logic.state.Vec2;

public final class CollisionBuffers {
    public Vec2[] bodies;
    public Timeline leftFlags;
    public Timeline rightFlags;
    public Timeline topFlags;
    public boolean changed;

    public CollisionBuffers(Vec2[] positions) {
        this.bodies = positions;
        this.leftFlags = Timeline.load((short) 12857);
        this.rightFlags = Timeline.load((short) 12856);
        this.topFlags = Timeline.load((short) 12858);
        this.leftFlags.stopEffects();
        this.rightFlags.stopEffects();
        this.topFlags.stopEffects();
        this.leftFlags.seek(0);
        this.rightFlags.seek(0);
        this.topFlags.seek(0);
        this.changed = false;
    }
}
