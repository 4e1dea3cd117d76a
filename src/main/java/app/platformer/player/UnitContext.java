package app.platformer.player;

import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

/**
 * Shared data model for a spell-casting unit.
 *
 * <p>Holds the current world position, a fixed reference point, a {@link Projectile}
 * and the AI phase.
 */
public final class UnitContext {

    /** Facing: 0 fires to the left, 1 fires to the right. */
    public int state = 0;

    /** Level world reference. */
    private LevelWorld owner;

    /** Current world-space position. */
    public Vec2 position;

    /** Fixed reference point, initialised to (983040, 1703936). */
    public Vec2 origin;

    /** Projectile fired by the Attack state. */
    public Projectile projectile;

    /** Phase: 1 while retreating, 0 otherwise; 2 means inactive. */
    public int phase;

    /**
     * Allocates fresh vectors and the projectile.
     *
     * @param game  level world
     */
    public UnitContext(LevelWorld game) {
        this.owner = game;
        this.position = new Vec2();
        this.origin = new Vec2(983040, 1703936);
        // One projectile is created here and reused for every launch. ApproachState waits on its
        // active flag.
        this.projectile = new Projectile();
        this.phase = 0;
    }

    /** @return false once {@code phase} is 2 */
    public final boolean isActive() {
        // Only phase 2 counts as inactive; phases 0 and 1 both report active.
        return this.phase != 2;
    }
}
