/*
 * Waits out a random delay before the melee windup, and holds it back while the context's
 * trajectory is still in flight.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.mathutil.Lcg48Random;

public final class MeleeApproach extends MeleeBehaviour
{
    private int timer;

    public MeleeApproach(MeleeContext context, MeleeAttack attack, MeleeStateMachine machine)
    {
        this.context = context;
        this.attack  = attack;
        this.machine = machine;
    }

    @Override
    public final void enter()
    {
        this.attack.setState(0);
        // 0x32 is 50 and 0x08FC is 2300; nextShort 32768 gives (32768*50)>>16 = 25, so the timer
        // is 2325.
        this.timer= ((Lcg48Random.nextShort()*0x0032)>>16)+0x08FC;
    }

    @Override
    public final void tick()
    {
        this.timer-=FrameTimer.frameRate;

        Trajectory trajectory=context.trajectory;
        // Both conditions are needed: an expired timer alone does not start the windup while a
        // shot is still launched.
        if(this.timer<=0 && !trajectory.isLaunched())
        {
            machine.setState(1);
        }
    }
}
