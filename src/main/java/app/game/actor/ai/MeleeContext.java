/*
 * Holds the melee actor's position, target, trajectory, facing phase and status. Behaviours read
 * and write it, and status 2 marks the actor inactive.
 */
package app.game.actor.ai;

import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class MeleeContext
{
    private GameWorld world;

    public Vec2       position;
    public Vec2       target;
    public Trajectory trajectory;

    public int        phase;
    public int        status;

    public MeleeContext(GameWorld world)
    {
        this.world=world;
        this.position=new Vec2();
        // The target starts at 15 and 26 in 16.16 fixed point.
        this.target=new Vec2(15*65536,26*65536);
        this.trajectory=new Trajectory();
        this.phase=0;
        this.status=0;
    }

    /**
     * MeleeCooldown sets status 1 while it runs and 0 when it ends, and neither value counts as
     * inactive.
     */
    public final boolean isActive() { return status != 2; }
}
