/*
 * Holds a swarm actor's position, velocity, origin, aim, angle, speed, facing and status.
 * SwarmWander moves it along aim, SwarmLaunch drops it relative to origin, and SwarmShot flips its
 * drawing by facing.
 */
package app.game.actor.ai;

import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;

public final class SwarmContext
{
    GameWorld world;

    public Vec2 position;
    public Vec2 velocity;
    public Vec2 origin;
    /**
     * aim is not created here, so it must be assigned before SwarmWander ticks; speed and angle
     * start at 0, and while both are 0 the wander moves nothing.
     */
    public Vec2 aim;
    Vec2 tempPosition;

    public int  angle;
    public int  speed;
    /**
     * SwarmWander sets this to 1 when the x position grew on a tick and 0 otherwise; SwarmShot
     * flips its sprite when it is 0.
     */
    int  direction;
    public int  status;

    public SwarmContext(GameWorld world)
    {
        this.direction     =   1;
        this.world         =   world;
        this.position      =   new Vec2();
        this.velocity      =   new Vec2();
        this.origin        =   new Vec2(15 * 65536, 10 * 65536);
        this.tempPosition  =   new Vec2();
        this.status        =   0;
    }

    public final void setVelocity(Vec2 value)
    {
        this.velocity.copyFrom(value);
    }

    public final boolean isActive()
    {
        // Status 2 is set by SwarmLaunch once the actor has fallen far enough.
        return status != 2;
    }
}
