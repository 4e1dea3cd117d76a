/*
 * Waits a random delay in idle, with the attack in state 0, and then moves the machine to strike.
 */
package app.game.actor.ai;

import app.animation2.FrameTimer;
import app.mathutil.Lcg48Random;

public final class SweepIdle extends SweepBehaviour
{
    private int timer;

    public SweepIdle(SweepContext context, SweepAttack attack, SweepStateMachine machine)
    {
        this.context = context;
        this.attack  = attack;
        this.machine = machine;
    }

    @Override
    public final void enter()
    {
        attack.setState(0);
        // 0x0BB8 is 3000; nextShort 32768 gives (32768*3000)>>16 = 1500, so the timer is 4500.
        this.timer = ((Lcg48Random.nextShort() * 0x0BB8) >> 16) + 0x0BB8;
    }

    @Override
    public final void exit()
    {
    }

    @Override
    public final void update()
    {
        this.timer -= FrameTimer.frameRate;

        // The timer is counted in frameRate units per tick, the same as the other behaviours.
        if (this.timer <= 0)
        {
            machine.setState(1);
        }
    }
}
