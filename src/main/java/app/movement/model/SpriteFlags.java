/*
 * Builds a mask for each body from PlayerData.$scaleKey: body i gets mask 1 when bit i is set and
 * stays 0 otherwise. The Timeline is stopped and rewound with seek(0), and the level is kept
 * public.
 */
package app.movement.model;

import app.animation2.PlayerData;
import app.animation2.Timeline;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class SpriteFlags {
    public Vec2[] bodies;
    public int[] masks;
    public Timeline flags;
    public GameWorld level;

    public SpriteFlags(Vec2[] positions, GameWorld owner) {
        this.bodies = positions;
        this.level = owner;
        this.masks = new int[this.bodies.length];
        this.flags = Timeline.load((short) 12863);
        this.flags.stopEffects();
        this.flags.seek(0);
        for (int i = 0; i < this.bodies.length; i++) {
            if ((((short) (1 << i)) & PlayerData.$scaleKey) != 0) {
                this.masks[i] = 1;
            }
        }
    }
}
