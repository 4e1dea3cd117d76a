/*
 * Holds the shared state of one combat actor: its world, several positions and a target,
 * direction, range, an enabled flag and a status code. A range getter rescales the stored range by
 * the frame rate, and a status of 2 marks the actor inactive.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;
import app.map.tiles.GameWorld;
import app.map.tiles.PathTrack;

public final class ActorState
{
    GameWorld  world;

    public Vec2 position;
    public Vec2 target;
    public Vec2 bounds;
    Vec2 tempPosition;

    PathTrack  terrain;
    int        targetX;
    int        targetY;
    int  dir;
    private int range;
    boolean    enabled;
    public int  status;

    public ActorState(GameWorld world)
    {
        this.dir          =   1;
        this.world        =   world;
        this.position     =   new Vec2();
        this.target       =   new Vec2();
        // Bounds start at 15 and 10 in the 16.16 fixed-point form that the drawing code in this
        // package shifts right by 16.
        this.bounds       =   new Vec2(15 * 65536, 10 * 65536);
        this.tempPosition =   new Vec2();
        this.terrain      =   null;
        this.targetX      =   0;
        this.targetY      =   0;
        this.range        =   50000;
        this.enabled      =   true;
        this.status       =   0;
    }

    public final int getRange()
    {
        // The range is scaled by frameRate/33 in integer steps; with range 50000 and frameRate 33:
        // 50000*64=3200000, /33=96969, *33=3199977, >>6=49999.
        return ((this.range * 64) / 33 * FrameTimer.frameRate) >> 6;
    }

    /**
     * Copies into target only, so position is left as it was; CombatActor copies the start point
     * into both.
     */
    public final void setPosition(Vec2 value) { this.target.copyFrom(value); }

    public final void setTarget(int x, int y)
    {
        this.targetX = x;
        this.targetY = y;
    }

    public final void setTerrainTarget(PathTrack level, int x, int y)
    {
        this.terrain = level;
        this.targetX = x;
        this.targetY = y;
    }

    public final boolean isActive()
    {
        // Status 2 means inactive; every other value counts as active.
        return status != 2;
    }
}
