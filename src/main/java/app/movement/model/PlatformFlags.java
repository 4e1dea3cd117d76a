/*
 * Builds a mask for each body from PlayerData.$key: body i gets mask 1 when bit i is set, so bits
 * 0 and 2 give masks 1, 0, 1. The Timeline is stopped and rewound with seek(0).
 */
package app.movement.model;

import app.animation2.PlayerData;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class PlatformFlags {
    public Vec2[] bodies;
    public int[] masks;
    public Timeline flags;
    private GameWorld level;

    public PlatformFlags(Vec2[] positions, GameWorld owner) {
        this.bodies = positions;
        this.masks = new int[this.bodies.length];
        this.level = owner;
        this.flags = Timeline.load((short) 12859);
        this.flags.stopEffects();
        this.flags.seek(0);
        int len = this.bodies.length;
        for (int i = 0; i < len; i++) {
            // For i from 16 to 31 the short cast yields 0, so those bodies keep mask 0.
            if ((((short) (1 << i)) & PlayerData.$key) != 0) {
                this.masks[i] = 1;
            }
        }
    }
}
