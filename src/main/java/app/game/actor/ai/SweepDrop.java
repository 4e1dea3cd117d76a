/*
 * Drops the sweep actor with an upward start and capped gravity until it is more than the map
 * view's extent below the target, then sets state 2 to mark it inactive.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.game.logic.state.Vec2;

public final class SweepDrop extends SweepBehaviour
{
    private int fallSpeed;
    private int maxFall;

    public SweepDrop(SweepContext context, SweepAttack attack, SweepStateMachine machine)
    {
        this.context = context;
        this.attack  = attack;
        this.machine = machine;

        // The extent is read once when the state machine is built, not on each entry.
        this.maxFall = this.context.world.mapView.getExtent();
    }

    @Override
    public final void enter()
    {
        // Each entry restarts the fall speed, so repeated drops behave the same.
        this.fallSpeed = -250000;

        attack.setState(1);
        context.state = 1;
    }

    @Override
    public final void exit()
    {
    }

    @Override
    public final void update()
    {
        Vec2 pos    = context.position;
        Vec2 target = context.target;

        fallSpeed += FrameTimer.budgetA;
        if (fallSpeed > FrameTimer.budgetB)
        {
            fallSpeed = FrameTimer.budgetB;
        }

        pos.vecY += fallSpeed;

        // Beyond this distance isActive reports false, and the drop never switches state itself.
        if ((pos.vecY - target.vecY) > maxFall)
        {
            context.state = 2;
        }
    }
}
