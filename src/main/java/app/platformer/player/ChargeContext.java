package app.platformer.player;

import app.flow.LevelWorld;
import app.minigame.physics.Vec2;

/**
 * Shared data model for a charge-hit unit.
 *
 * <p>Carries the current world position, the level world reference, a charged
 * flag, and a phase index.
 */
public final class ChargeContext {

    /** Level world reference used by the release state to query terrain length. */
    LevelWorld owner;

    /** Current world-space position of the unit. */
    public Vec2 position;

    /** Reference point used to measure the release drop; initialised to (2097152, 1703936). */
    public Vec2 origin;

    /**
     * Set by {@link ChargeHoldState} when its first timer runs out; cleared by {@link ChargeHoldState#exit()}.
     */
    public boolean charged;

    /** Phase index: 0 initially, 1 while releasing, 2 once the release drop is complete. */
    public int phase;

    /** Allocates position and origin vectors and clears the flags. */
    public ChargeContext(LevelWorld game) {
        this.owner = game;
        this.position = new Vec2();
        // In pixels (times 4, shift 16) this origin is (128, 104). ChargeReleaseState measures the
        // drop from origin.y.
        this.origin = new Vec2(2097152, 1703936);
        this.charged = false;
        this.phase = 0;
    }

    /** @return false once {@code phase} is 2 */
    public final boolean isActive() {
        // Only phase 2 ends activity. ChargeReleaseState sets it once the drop exceeds the terrain
        // length.
        return this.phase != 2;
    }
}
