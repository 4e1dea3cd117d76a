/*
 * Holds a sweep actor's position, its reference target, a state code and the strike-open flag.
 * State 2 marks the actor inactive.
 */
package app.game.actor.ai;

import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class SweepContext
{
    GameWorld world;

    public Vec2 position;
    public Vec2 target;
    public int  state;

    /**
     * SweepStrike sets this when its windup ends and clears it in exit, so it is only true during
     * the strike's later phases.
     */
    public boolean strikeOpen;

    public SweepContext(GameWorld world)
    {
        this.world       = world;
        this.position    = new Vec2();
        // The target starts at 32 and 26 in 16.16 fixed point; SweepDrop measures its fall from
        // its y.
        this.target      = new Vec2(32 * 65536, 26 * 65536);
        this.strikeOpen  = false;
        this.state       = 0;
    }

    public final boolean isActive()
    {
        return state != 2;
    }
}
