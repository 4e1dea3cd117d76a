/*
 * Holds a shot's launch state, start point and velocity, and derives a flight duration from
 * baseSpeed. MeleeWindup launches it and MeleeApproach polls isLaunched before starting the next
 * windup.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.EvtaNex;
import app.game.logic.state.Vec2;

public final class Trajectory
{
    public static int maxTrails;

    public int  velocity;
    public int  duration;
    public int  baseSpeed;
    public int  state;
    public Vec2 position;

    public Trajectory()
    {
        // maxTrails is static, so every new instance writes 4 into the one value shared by all of
        // them.
        this.maxTrails = 4;

        this.state    = 0;
        this.position = new Vec2();
    }

    public final void launch(int dir, int startX, int startY)
    {
        this.state    = 1;
        this.position.set(startX, startY);
        // 131072 is 2.0 in 16.16 fixed point, signed by dir, so dir must be nonzero for the
        // division below.
        this.velocity = 131072 * dir;
        // Division comes before the frame-rate multiply and truncates; baseSpeed 1310720 gives
        // 10*33 = 330 at frameRate 33, and the default baseSpeed 0 gives 0.
        this.duration = (this.baseSpeed / EvtaNex.abs(this.velocity)) * FrameTimer.frameRate;
    }

    public final boolean isLaunched() { return this.state == 1; }
}
