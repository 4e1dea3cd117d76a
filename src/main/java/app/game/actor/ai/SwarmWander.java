/*
 * Moves the swarm actor back and forth along its aim vector, with a phase that rises from 0 to
 * 65536 and falls back at a frame-rate scaled speed. Each tick it applies only the change in the
 * scaled offset, and it updates facing from the sign of the x movement.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;
import app.mathutil.EvtaNex;

public final class SwarmWander extends SwarmBehaviour
{
    private int     offset;
    private boolean rising;
    private int     previousOffset;
    private int     currentOffset;

    public SwarmWander(SwarmContext context, SwarmShot attack, SwarmStateMachine machine)
    {
        this.context=context;
        this.wander =attack;
        this.machine=machine;
    }

    @Override
    public final void enter()
    {
        this.wander.setMode(0);
        this.rising   = true;
        this.offset   = 0;
        this.previousOffset = 0;
        this.currentOffset  = 0;
    }

    @Override
    public final void tick()
    {
        Vec2 pos        = context.position;
        Vec2 direction  = context.aim;
        // The speed is scaled by frameRate/64; with speed 128 and frameRate 33 the phase moves
        // 4224 >> 6 = 66 per tick.
        int  speed      = (context.speed * FrameTimer.frameRate) >> 6;
        int  travelMax  = context.angle;

        if (rising)
        {
            offset += speed;
            // Clamping to the end point and flipping the direction makes the phase ping-pong
            // between 0 and 65536 without overshoot.
            if (offset > 65536)
            {
                offset = 65536;
                rising = false;
            }
        }
        else
        {
            offset -= speed;
            if (offset < 0)
            {
                offset = 0;
                rising = true;
            }
        }

        previousOffset = currentOffset;
        // scaleFixed comes from the logic-state EvtaNex, while fixedMul below comes from the
        // imported mathutil one.
        currentOffset  = app.game.logic.state.EvtaNex.scaleFixed(offset, travelMax);

        int worldX     = pos.vecX;
        // Only the change from the previous offset is added, so across ticks the sums cancel and
        // the position stays the starting point plus aim scaled by the current offset.
        int deltaX     = EvtaNex.fixedMul(direction.vecX, currentOffset) - EvtaNex.fixedMul(direction.vecX, previousOffset);
        int deltaY     = EvtaNex.fixedMul(direction.vecY, currentOffset) - EvtaNex.fixedMul(direction.vecY, previousOffset);

        pos.vecX     += deltaX;
        pos.vecY     += deltaY;

        if(worldX<pos.vecX)
        {
            this.context.direction=1;
        }
        else
            this.context.direction=0;
    }
}
