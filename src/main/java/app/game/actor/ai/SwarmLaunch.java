/*
 * Throws the swarm actor up and lets it fall under a capped per-tick acceleration until it has
 * dropped past the map view's extent below its origin, then marks it inactive. It never switches
 * state itself.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;

public final class SwarmLaunch extends SwarmBehaviour
{
    private int timer;

    public SwarmLaunch(SwarmContext context, SwarmShot attack, SwarmStateMachine machine)
    {
        this.context = context;
        this.wander = attack;
        this.machine = machine;

        // The extent is read once at construction and used as the fall distance limit.
        this.timer=context.world.mapView.getExtent();
    }

    @Override
    public final void enter()
    {
        Vec2 temp=context.tempPosition;
        temp.vecX=0;
        // The vertical speed starts at -250000 and budgetA is added every tick, so the actor first
        // moves toward smaller y and then falls back.
        temp.vecY=-250000;

        wander.setMode(1);
        context.status=1;
    }

    @Override
    public final void tick()
    {
        Vec2 pos=context.position;
        Vec2 temp=context.tempPosition;
        Vec2 origin=context.origin;

        temp.vecY+= FrameTimer.budgetA;
        if(temp.vecY>FrameTimer.budgetB)
        {
            // The cap keeps the fall speed from growing past budgetB however long the drop lasts.
            temp.vecY=FrameTimer.budgetB;
        }

        pos.add(temp);

        // Once the drop below origin is larger than the extent, status 2 makes isActive report
        // false.
        if((pos.vecY-origin.vecY)>this.timer)
        {
            context.status=2;
        }
    }
}
